package com.adventnet.sym.server.swpackage;

/**
 * A command run before or after a package is installed or removed: whether it runs, the command
 * and its parameters, the exit code that means success, and whether the exit code is ignored.
 */
public class ScriptObject
{
    /**
     * By default the script is disabled, success is exit code 0, and the exit code is checked.
     */
    private Boolean enabled = Boolean.FALSE;
    private String command;
    private String params;
    private Integer exitCode = 0;
    private Boolean ignoreExitCode = Boolean.FALSE;

    /**
     * Can return null if set to null, unlike ignoreExitCode.
     */
    public Boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(Boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getCommand()
    {
        return command;
    }

    public void setCommand(String command)
    {
        this.command = command;
    }

    public String getParams()
    {
        return params;
    }

    public void setParams(String params)
    {
        this.params = params;
    }

    public Integer getExitCode()
    {
        return exitCode;
    }

    public void setExitCode(Integer exitCode)
    {
        this.exitCode = exitCode;
    }

    /**
     * A null setting counts as false.
     */
    public boolean ignoreExitCode()
    {
        return Boolean.TRUE.equals(ignoreExitCode);
    }

    public void setIgnoreExitCode(Boolean ignoreExitCode)
    {
        this.ignoreExitCode = ignoreExitCode;
    }
}
