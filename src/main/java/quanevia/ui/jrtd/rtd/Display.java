package quanevia.ui.jrtd.rtd;

import quanevia.ui.jrtd.control.ControlMenu;
import quanevia.ui.jrtd.ui.BoxConstraints;
import quanevia.ui.jrtd.util.MJD;
import quanevia.ui.jrtd.util.Parameters;
import quanevia.ui.jrtd.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A window showing a page of the rtd server: it registers the page, makes one folder per
 * name the server gives, and asks for an update every sleeptime milliseconds until closed.
 * The plain page shows the lines the server sends for it.
 */
public class Display extends Frame implements ActionListener {

    /** The open control page, if any. */
    private static Frame controlPage;

    protected ServerStream ss;
    protected String[] datum = new String[0];
    protected MasterHist masterHist = new MasterHist();
    /** MJD of the last reply */
    protected double lastUpdate;
    protected MenuBar menuBar;
    protected int menuBarStyle = 0;
    /** The open control page, when this window got a Control menu. */
    protected Frame controlWindow;

    private final Start rtps;
    private final Parameters params;
    private final String win;
    private final List<JPanel> folders = new ArrayList<JPanel>();
    private volatile int sleeptime = 1000;
    private volatile boolean running = true;
    private TextArea page;

    public Display(Start rtps, Parameters p, Dimension size, Point position) {
        super("cma rtd: " + p.getWin());
        this.rtps = rtps;
        this.params = p;
        this.win = p.getWin();
        ss = new ServerStream(p.getHost(), p.getPort());
        byte[] ini = ss.sendRcv("Ini " + win);
        String names = ini == null ? win : new String(ini, StandardCharsets.UTF_8).substring(4);
        JTabbedPane tabs = new JTabbedPane();
        for (String name : names.split("\\|")) {
            JPanel folder = new JPanel(new GridBagLayout()) {
                protected void addImpl(Component c, Object constraints, int index) {
                    if (constraints instanceof BoxConstraints)
                        constraints = ((BoxConstraints) constraints).toGridBag();
                    super.addImpl(c, constraints, index);
                }
            };
            folders.add(folder);
            tabs.addTab(name, folder);
        }
        add(tabs);
        controlWindow = controlPage;
        if (win.equals("control")) controlPage = this;
        createMenuBar();
        postInitialize();
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { quit(); }
        });
        pack();
        if (size != null) setSize(size);
        if (position != null) setLocation(position);
        setVisible(true);
        Thread updater = new Thread("update " + win) {
            public void run() {
                while (running) {
                    update();
                    try {
                        Thread.sleep(sleeptime);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        updater.setDaemon(true);
        updater.start();
    }

    public Parameters getParams() { return params; }

    public JPanel getFolder(int i) { return folders.get(i); }

    public void setSleeptime(int ms) { sleeptime = ms; }

    /** The master of the last update: datum0, a newline, then the page text. */
    public byte[] getMaster() { return masterHist.master; }

    /** The menu bar: a File menu with Quit, under a Control menu when a control page is open. */
    protected void createMenuBar() {
        menuBar = new DisplayMenuBar(this, menuBarStyle);
        setMenuBar(controlWindow == null ? menuBar : new ControlMenu(controlWindow, this, menuBar));
    }

    /** The plain page: the lines after datum0 in a read-only text area of folder 0. */
    protected void postInitialize() {
        BoxConstraints spring = new BoxConstraints();
        spring.stretchType = 6;
        page = new TextArea(24, 80);
        page.setEditable(false);
        getFolder(0).add(page, spring);
    }

    /** Asks the server for an update and processes it. */
    protected boolean update() {
        byte[] reply = ss.sendRcv("Upd");
        if (reply == null || reply.length == 0) return false;
        lastUpdate = new MJD().mjd;
        if (!processReply(reply)) return false;
        masterHist.updateComplete();
        return true;
    }

    /** A reply is a three-letter tag, a space and the payload. */
    protected boolean processReply(byte[] reply) {
        String tag = new String(reply, 0, Math.min(3, reply.length), StandardCharsets.UTF_8);
        byte[] payload = Arrays.copyOfRange(reply, Math.min(4, reply.length), reply.length);
        if (tag.equals("Upd")) return processUpd(payload, false);
        return processSpecial(tag, payload);
    }

    /** Keeps the master and splits it into datum[]; false on an empty or unreadable one. */
    protected boolean processUpd(byte[] master, boolean compressed) {
        if (compressed || master.length == 0) return false;
        String text = new String(master);
        if (text.indexOf('\n') < 0) return false;
        masterHist.master = master;
        datum = text.split("\n");
        return true;
    }

    /** Replies other than updates; this page has none. */
    public boolean processSpecial(String tag, byte[] msg) {
        Util.spew("Unexpected reply " + tag + " on page " + win);
        return false;
    }

    public void actionPerformed(ActionEvent e) {
        if ("Quit".equals(e.getActionCommand())) quit();
    }

    private void quit() {
        running = false;
        ss.close();
        if (controlPage == this) controlPage = null;
        dispose();
        rtps.removeProg();
    }

    /** The masters received; an update is complete once it has been processed. */
    protected class MasterHist {
        private byte[] master = new byte[0];

        public void updateComplete() {
            if (page == null) return;
            StringBuilder lines = new StringBuilder();
            for (int i = 1; i < datum.length; i++) lines.append(datum[i]).append('\n');
            if (!lines.toString().equals(page.getText())) page.setText(lines.toString());
        }
    }
}
