/*
 * Serializable entry for a fruit, fish or vegetable: an id, a name, main content and, with the
 * long constructor, a numeric type and a set of descriptive text fields. The long constructor runs
 * every text field except name through checkForFalse, which turns the literal "false" into " - ".
 * In both constructors the name goes through Utils.fromHtml and is stored as the toString result.
 * An image byte array can be attached afterwards.
 */
package misatra.health.objects;

import misatra.health.Utils;

import java.io.Serializable;

public class FruitFishVegs implements Serializable {


    private int id;
    private String name;
    /**
     * Null until setImage is called; neither constructor fills it.
     */
    private byte[] image;

    private String content;
    int type = 0;
    String scientificName;
    String familyEtSimilia;
    String curiosities;
    String values;
    String benefits;
    String howToCook;
    String recognizeBests;
    String contraindications;


    /**
     * Leaves type at 0 and every descriptive field null; content is stored unchanged, even when it
     * is "false".
     */
    public FruitFishVegs(int id, String name, String content) {
        this.id = id;
        this.name = Utils.fromHtml(name).toString();
        this.content = content;
    }

    public FruitFishVegs(int id, String name, String content, int type, String scientificName, String familyEtSimilia, String curiosities, String values, String benefits, String howToCook, String recognizeBests, String contraindications) {
        this.id = id;
        this.name = Utils.fromHtml(name).toString();

        this.content = checkForFalse(content);
        this.type = type;
        this.scientificName = checkForFalse(scientificName);
        this.familyEtSimilia = checkForFalse(familyEtSimilia);
        this.curiosities = checkForFalse(curiosities);
        this.values = checkForFalse(values);
        this.benefits = checkForFalse(benefits);
        this.howToCook = checkForFalse(howToCook);
        this.recognizeBests = checkForFalse(recognizeBests);
        this.contraindications = checkForFalse(contraindications);


    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public String getBenefits() {
        return benefits;
    }

    public String getCuriosities() {
        return curiosities;
    }

    public String getFamilyEtSimilia() {
        return familyEtSimilia;
    }

    public String getHowToCook() {
        return howToCook;
    }

    public int getType() {
        return type;
    }

    public String getContraindications() {
        return contraindications;
    }

    public String getRecognizeBests() {
        return recognizeBests;
    }

    public String getScientificName() {
        return scientificName;
    }

    public String getValues() {
        return values;
    }

    /**
     * The match is exact and case-sensitive: "false" gives " - ", while "False" is kept as it is.
     * A null argument throws NullPointerException from equals.
     */
    private String checkForFalse(String in){
        if(in.equals("false")){
            return " - ";
        } else {
            return in;
        }
    }
}
