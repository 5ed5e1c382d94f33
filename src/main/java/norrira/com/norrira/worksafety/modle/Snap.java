/*
 * Holds one capture file's name, time and address as given to the constructor; only the selection
 * flag can change afterwards.
 */
package norrira.com.norrira.worksafety.modle;

/**
 * 抓图记录: a capture file; stats "1" = selected, "0" = not.
 */
public class Snap {
    private String name;
    private String time;
    private String url;
    /**
     * Kept as text, not a boolean. A new Snap starts unselected, and setStats switches it.
     */
    private String stats = "0";

    public Snap(String name, String time, String url) {
        this.name = name;
        this.time = time;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public String getStats() {
        return stats;
    }

    public void setStats(String stats) {
        this.stats = stats;
    }
}
