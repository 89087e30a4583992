/*
 * Serializable titled item with an id and an ordered list of text parts, appended through addPart;
 * getParts returns that live list.
 */
package misatra.health.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class Notion implements Serializable {

    private String title;
    private String id;
    private ArrayList<String> parts;

    public Notion(String title, String id) {
        this.title = title;
        this.id = id;
        parts = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getParts() {
        return parts;
    }

    public void addPart(String part) {
        parts.add(part);
    }
}
