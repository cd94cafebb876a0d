/*
 * Runs an external command through Runtime.exec on its own thread and records whether it exited
 * with code 0. The instance that owns the command starts a helper instance with no command, which
 * shares the process and the stderr buffer and drains the error stream line by line. Meanwhile the
 * owner reads standard output one character at a time. Output is echoed to the console or gathered
 * in the buffers, depending on stdoutFlag, and callers start the thread and then read finished,
 * result, exitValue and stdout.
 */
package com.adventnet.sym.winaccess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

/**
 * Runs a command in its own thread and collects its output and error output.
 */
public class RunCmd extends Thread implements Serializable {

    private boolean stdoutFlag = false;
    private String command = null;
    /**
     * Filled only when stdoutFlag is false; with console echo it stays empty.
     */
    public StringBuffer stdout = new StringBuffer();
    private StringBuffer stderr = new StringBuffer();
    public boolean result = false;
    /**
     * Remains -1 when exec fails or reading output throws, since the exit code is read only after
     * the read loop ends without an IOException.
     */
    public int exitValue = -1;
    /**
     * Set by runCommand: the launched process, and below it the helper reading its error stream.
     */
    Process proc = null;
    RunCmd readErr = null;

    RunCmd() {
        super();
    }

    RunCmd(boolean stdoutFlag) {
        super();
        this.stdoutFlag = stdoutFlag;
    }

    public RunCmd(String cmd) {
        super(cmd);
        command = cmd;
    }

    private RunCmd(String cmd, boolean stdoutFlag) {
        super(cmd);
        command = cmd;
        this.stdoutFlag = stdoutFlag;
    }

    public boolean finished = false;

    @Override
    public void run() {
        // An instance with no command works as the stderr reader; without a process it returns at
        // once and never sets finished.
        if (command == null) {
            if (proc == null) {
                return;
            }
            getStdErr();
        } else {
            result = runCommand(command);
        }

        finished = true;
    }

    /*
     * Runs the given command and returns a boolean to denote the return
     * value.
     *
     * @param command the command to run.
     *
     * @return boolean the success/failure of the command.
     */
    private boolean runCommand(String command) {
        String line = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (Exception ex) {
            return false;
        }

        // The helper gets the same process and this instance's stderr buffer, so error text
        // collects here.
        readErr = new RunCmd(stdoutFlag);
        proc = process;
        readErr.proc = process;
        readErr.stderr = stderr;
        readErr.start();

        InputStreamReader reader = new InputStreamReader(process.getInputStream());
        boolean returnValue = false;
        boolean isPingCmd = (command.indexOf("ping -n") != -1);

        try {
            // This first read blocks until the command prints something or closes its output.
            int ch = reader.read();
            if (ch != -1) {
                systemout((char) ch);
            }
            long startTime = System.currentTimeMillis();

            while (true) {
                if (ch == -1) {
                    break;
                }

                if (!reader.ready()) {
                    try {
                        // exitValue throws IllegalThreadStateException while the process is still
                        // running; once it returns, the loop ends.
                        process.exitValue();
                        break;
                    } catch (IllegalThreadStateException itse) {
                        try {
                            Thread.sleep(100);
                            // Only commands containing "ping -n" get a time limit: 180000 ms,
                            // three minutes counted from the first character read, after which
                            // they are stopped.
                            if (isPingCmd && (System.currentTimeMillis() - startTime > 180000)) {
                                stopCommand();
                                break;
                            }
                        } catch (InterruptedException ie) {
                            //do nothing
                        }
                    }
                } else {
                    ch = reader.read();
                    if (ch != -1) {
                        systemout((char) ch);
                    }
                    if (isPingCmd && (System.currentTimeMillis() - startTime > 180000)) {
                        stopCommand();
                        break;
                    }
                }
            }
        } catch (IOException e) {
            return returnValue;
        } finally {

            try {
                reader.close();
            } catch (IOException ie) {
            }

            // The process is destroyed on every path out of the read loop, including after a
            // normal exit.
            process.destroy();
        }

        exitValue = process.exitValue();
        // Exit code 0 maps to true and any other code to false.
        returnValue = (exitValue == 0) ? true : false;

        return returnValue;
    }

    /*
     * Gets the error output from the instance of the command that was run.
     *
     * @return true if success.
     */
    boolean getStdErr() {
        String line = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

        try {
            while (true) {
                // Mirrors the stdout loop: it reads whole lines while data is ready and otherwise
                // polls every 100 ms until the process exits.
                if (!reader.ready()) {
                    try {
                        proc.exitValue();
                        break;
                    } catch (IllegalThreadStateException itse) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ie) {
                            //do nothing   
                        }

                    }
                } else {
                    line = reader.readLine();
                    systemerr(line + "\n");
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                reader.close();
            } catch (IOException ie) {
            }
        }
        return true;
    }

    /**
     * Prints the character to the console or appends it to stdout.
     *
     * @param ch
     */
    private void systemout(char ch) {
        // With stdoutFlag set, output goes to the console and is not kept.
        if (stdoutFlag) {
            System.out.print(ch);
        } else {
            stdout.append(ch);
        }
    }

    /**
     * Prints the error text to the console or appends it to stderr.
     *
     * @param error
     */
    private void systemerr(String error) {
        if (stdoutFlag) {
            System.err.println(error);
        } else {
            stderr.append(error);
        }
    }

    private void stopCommand() {
        // finished is set first because stopping this thread can keep run from reaching its own
        // assignment.
        finished = true;
        stop();
        if (readErr != null) {
            readErr.stop();
        }

        if (proc != null) {
            proc.destroy();
        }
    }
}

//end of class RunCmd
