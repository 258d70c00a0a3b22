package quanevia.ui.jrtd;

import static org.junit.jupiter.api.Assertions.fail;

import quanevia.ui.jrtd.rtd.Start;
import quanevia.ui.jrtd.util.Parameters;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;

/** What the window tests share: the rtd server stand-in, the test database and finding widgets. */
public class Gui {

    /** The texts of the progress bars shown so far, as they showed (a dialog may close at once). */
    public static final List<String> progress = new CopyOnWriteArrayList<String>();

    static {
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            HierarchyEvent h = (HierarchyEvent) e;
            if (h.getComponent() instanceof JProgressBar && (h.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0
                && h.getComponent().isShowing()) progress.add(((JProgressBar) h.getComponent()).getString());
        }, AWTEvent.HIERARCHY_EVENT_MASK);
    }

    /** The rtd server stand-in of stubs/, run as its own process. */
    public static class Server {
        public final int port;
        public final File log;
        public final List<String> commands = new CopyOnWriteArrayList<String>();
        private final String[] settings;
        private Process process;

        public Server(String... settings) throws IOException {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            log = File.createTempFile("rtd", ".log");
            this.settings = settings;
            start();
        }

        public void start() throws IOException {
            List<String> cmd = new ArrayList<String>(List.of(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "RtdServer", "port=" + port, "log=" + log));
            cmd.addAll(List.of(settings));
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // Each test class has a JVM of its own: its end ends the server too
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String first = out.readLine();
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; )
                        if (line.startsWith("command: ")) commands.add(line.substring(9));
                } catch (IOException e) {
                    // the server ended
                }
            });
            reader.setDaemon(true);
            reader.start();
            if (first == null || !first.contains("listening")) fail("rtd server did not start: " + first);
        }

        public void stop() throws InterruptedException {
            process.destroy();
            process.waitFor();
        }

        /** Parameters for a window against this server. */
        public String params(String win) {
            return "win=" + win + " port=" + port;
        }

        public void appendLog(String line) throws IOException {
            Files.writeString(log.toPath(), line + "\n", java.nio.file.StandardOpenOption.APPEND);
        }
    }

    /** Opens a window as Start does; the tests count as many programs, so no close ends the JVM. */
    public static void open(String params) {
        new Start(new Parameters(params), 100);
    }

    /** Runs SQL on the rtd database as the test user, who may write. */
    public static void sql(String sql, Object... args) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/rtd?user=rtdtest");
             PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            st.execute();
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** The first component of that class and test in any showing window. */
    public static <T> T find(Class<T> type, Predicate<T> test) {
        for (Window w : Window.getWindows()) {
            if (!w.isShowing()) continue;
            T found = find(w, type, test);
            if (found != null) return found;
        }
        return null;
    }

    public static <T> T find(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, test);
                if (found != null) return found;
            }
        return null;
    }

    /** Waits for a showing component of that class and test. */
    public static <T> T await(Class<T> type, Predicate<T> test) throws InterruptedException {
        waitFor(type.getSimpleName(), () -> find(type, test) != null);
        return find(type, test);
    }

    /** Clicks an AWT button on the event thread. */
    public static void click(Button b) throws Exception {
        fire(b.getActionListeners(), b, b.getActionCommand());
    }

    /** Clicks a Swing button on the event thread, without waiting for what it opens. */
    public static void click(AbstractButton b) {
        EventQueue.invokeLater(b::doClick);
    }

    /** Chooses the menu item with that label on the event thread, without waiting for what it opens. */
    public static void menu(Frame f, String label) {
        MenuItem item = item(f.getMenuBar(), label);
        if (item == null) fail("no menu item " + label);
        EventQueue.invokeLater(() -> {
            for (ActionListener l : item.getActionListeners())
                l.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
        });
    }

    /** The item with that label, or with "Menu>label" the one in that menu. */
    public static MenuItem item(MenuBar bar, String label) {
        String[] path = label.split(">");
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (path.length == 2 && !bar.getMenu(i).getLabel().equals(path[0])) continue;
            MenuItem found = item(bar.getMenu(i), path[path.length - 1]);
            if (found != null) return found;
        }
        return null;
    }

    private static MenuItem item(Menu menu, String label) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem m = menu.getItem(i);
            if (m.getLabel().equals(label)) return m;
            if (m instanceof Menu && item((Menu) m, label) != null) return item((Menu) m, label);
        }
        return null;
    }

    public static void fire(ActionListener[] listeners, Object source, String command) throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (ActionListener l : listeners)
                l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
        });
    }

    /** Answers the open file chooser with that file. */
    public static void choose(File file) throws Exception {
        JFileChooser chooser = await(JFileChooser.class, c -> true);
        EventQueue.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    public static void onEdt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    /** Closes every window as its close box does. */
    public static void closeAll() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                if (w.isDisplayable()) w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        });
    }
}
