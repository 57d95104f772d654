package app.journey.model;

/**
 * A drawer item: its name and, in count, its icon's drawable id (null for none).
 */
public class NameCount {
    public String name;
    public Integer count;

    public NameCount(String name, Integer count) {
        this.name = name;
        this.count = count;
    }
}
