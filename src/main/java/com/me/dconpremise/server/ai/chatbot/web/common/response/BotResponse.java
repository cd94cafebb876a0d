/*
 * Picks one of the reply strings given at construction uniformly at random per call, falling back
 * to fixed text when the array is null or empty.
 */
package com.me.dconpremise.server.ai.chatbot.web.common.response;

import java.util.Random;

public class BotResponse {
  public final String[] possibleResponses;
  private final Random random = new Random();

  public BotResponse(String... possibleResponses) {
    this.possibleResponses = possibleResponses;
  }

  public String getResponse() {
    if (possibleResponses != null && possibleResponses.length > 0) {
      return possibleResponses[random.nextInt(possibleResponses.length)];
    } else {
      return "Our developers seemed to have forgot to tell me what to do here. He is sorry!";
    }
  }
}
