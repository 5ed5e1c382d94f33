package norrira.com.norrira.worksafety.modle;

/**
 * 录像记录: a recording file; stats "1" = selected, "0" = not. The size that callers pass is
 * shown nowhere, so it is not kept.
 */
public class Radio {
    private String name;
    private String time;
    private String radioUrl;
    private String stats = "0";

    public Radio(String name, String time, String size, String radioUrl) {
        this.name = name;
        this.time = time;
        this.radioUrl = radioUrl;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getRadioUrl() {
        return radioUrl;
    }

    public String getStats() {
        return stats;
    }

    public void setStats(String stats) {
        this.stats = stats;
    }
}
