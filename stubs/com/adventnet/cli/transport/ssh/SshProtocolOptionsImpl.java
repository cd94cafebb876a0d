// Stand-in for the command-line library's SSH settings (com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl).
package com.adventnet.cli.transport.ssh;

/**
 * Where and as whom a command-line session logs in over SSH, and the shell prompt that ends a reply.
 */
public class SshProtocolOptionsImpl {

    private String remoteHost;
    private int remotePort = 22;
    private String loginName;
    private String password;
    private String prompt;

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
