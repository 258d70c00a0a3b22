package quanevia.ui.jrtd.rtd;

/** Search of the realtime log: a pattern on the message. */
public class RtSearchPanel extends SearchPanel {

    public RtSearchPanel() {
        createPatternPanel();
        searchButton_.setActionCommand("RtSearch");
        searchStringTF_.setActionCommand("RtSearch");
    }
}
