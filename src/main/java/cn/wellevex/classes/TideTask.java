package cn.wellevex.classes;

public class TideTask {
    public static void Execute() {
        // Nothing in the app tells what this task does, so it does nothing.
    }
}
