// Stand-in for Vault's net.milkbowl.vault.economy.EconomyResponse.
package net.milkbowl.vault.economy;

public class EconomyResponse {

    public final double amount;
    public final double balance;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }

    /**
     * Unlike Vault, there is no NOT_IMPLEMENTED constant, and the id is discarded.
     */
    public enum ResponseType {
        SUCCESS(1),
        FAILURE(2);

        ResponseType(int id) {
        }
    }
}
