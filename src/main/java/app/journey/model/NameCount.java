package app.journey.model;

/**
 * A drawer item: its name and its icon's drawable id (null for none).
 */
public class NameCount {
    public String name;
    public Integer icon;

    public NameCount(String name, Integer icon) {
        this.name = name;
        this.icon = icon;
    }
}
