package quanevia.ui.jrtd.dbms;

/** The latest outcome message; get() waits for one newer than the last it gave. */
public class ResultLine {

    private String message = "";
    private long setCount = 0;
    private long gotCount = 0;

    public synchronized void set(String s) {
        message = s;
        setCount++;
        notifyAll();
    }

    public synchronized String get() {
        while (gotCount == setCount) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return message;
            }
        }
        gotCount = setCount;
        return message;
    }
}
