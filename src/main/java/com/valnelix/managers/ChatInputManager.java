package com.valnelix.managers;

import org.bukkit.event.Listener;

/**
 * Registered with the other API listeners. Every text and number prompt goes through
 * DialogManager, so no chat input is awaited here.
 */
public class ChatInputManager implements Listener {
}
