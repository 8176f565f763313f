/*
 * Adds only a shared static instance field to BaseCrashHandler's logging and handoff.
 */
package app.dialog;

/**
 * The app's crash handler (RocketApp installs it as the default handler); one per process.
 */
public class CrashHandler extends BaseCrashHandler {
    public static CrashHandler instance;
}
