// Stand-in for the command-line library's message (com.adventnet.cli.CLIMessage).
package com.adventnet.cli;

/**
 * A command sent to, or the reply read from, a command-line session, with how long to wait for
 * the reply and the prompt that ends it.
 */
public class CLIMessage {

    private String data;
    private int requestTimeout;
    private String cliPrompt;

    public CLIMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    /** Milliseconds to wait for the reply; 0 takes the session's. */
    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public String getCLIPrompt() {
        return cliPrompt;
    }

    public void setCLIPrompt(String cliPrompt) {
        this.cliPrompt = cliPrompt;
    }
}
