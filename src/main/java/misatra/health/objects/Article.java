/*
 * Serializable holder for an article's id, title, body text, summary, category list, advice
 * counter and optional image link. The constructors differ in which fields they fill, and any
 * field a constructor skips keeps its Java default: null, or zero for advices. The counter grows
 * only through addAdvice, and categories grow through addCategory on the list the article holds.
 */
package misatra.health.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class Article implements Serializable {
    String title;
    String data;
    String id;
    ArrayList<String> categories;
    int advices;
    String summary;
    String image_link = null;

    public Article(String id, String title, String description, String data, ArrayList<String> categories, int advices, String image_link) {
        this.title = title;
        this.data = data;
        this.summary = description;
        this.id = id;
        this.categories = categories;
        this.categories = new ArrayList<>();
        this.advices = advices;
        this.image_link = image_link;
    }

    public Article(String id, String title, String data, ArrayList<String> categories,int advices){
        this.title = title;
        this.data = data;
        this.id = id;
        this.categories = categories;
        this.categories = new ArrayList<>();
        this.advices = advices;

    }

    public Article(String id, String title, String data, ArrayList<String> categories,int advices,String image_link){
        this.title = title;
        this.data = data;
        this.id = id;
        this.categories = categories;
        this.categories = new ArrayList<>();
        this.advices = advices;
        this.image_link = image_link;
    }

    /**
     * Fills only id, title and data; advices stays 0, and image_link, summary and categories stay
     * null.
     */
    public Article(String id, String title, String data){
        this.title = title;
        this.data = data;
        this.id = id;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }

    public String getImage_link() {
        return image_link;
    }

    /**
     * Returns the live list, so changes the caller makes show up in this article.
     */
    public ArrayList<String> getCategories() {
        return categories;
    }

    public void addCategory(String category) {
        categories.add(category);
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public int getAdvices() {
        return advices;
    }

    /**
     * Increments in place, so 4 becomes 5; no method decrements the counter.
     */
    public void addAdvice() {
        this.advices++;
    }
}
