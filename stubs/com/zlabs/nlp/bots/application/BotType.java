// Stand-in for the chat bot library's bot kinds (com.zlabs.nlp.bots.application.BotType).
package com.zlabs.nlp.bots.application;

/**
 * How a bot keeps its conversation state: PERSISTENCE keeps it per user between questions.
 */
public enum BotType {
    PERSISTENCE
}
