/*
 * Serializable container for one month's fruits, fishes and vegetables, each held in its own list
 * of FruitFishVegs. The plain add methods always append a new entry built from raw values. The
 * addAnother methods first scan the matching list for an entry with the same id, and append a copy
 * only when none is found. Those calls therefore keep ids unique within a list, while the plain
 * adds do not. Getters hand out the live lists, and setters replace them outright.
 */
package misatra.health.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class Month implements Serializable {

    /**
     * Stored as given; the constructor does not check it against any month range.
     */
    private int theMonth;
    private ArrayList<FruitFishVegs> fruits_;
    private ArrayList<FruitFishVegs> fishes_;
    private ArrayList<FruitFishVegs> vegs_;


    public Month(int i) {
        theMonth = i;
        fruits_ = new ArrayList<>();
        fishes_ = new ArrayList<>();
        vegs_ = new ArrayList<>();

    }


    public void addFruit(int id, String name, String content) {
        fruits_.add(new FruitFishVegs(id, name, content));
    }

    public void addVegetable(int id, String name, String content) {
        vegs_.add(new FruitFishVegs(id, name, content));
    }

    public void addFish(int id, String name, String content) {
        fishes_.add(new FruitFishVegs(id, name, content));
    }

    public void addFruit(int id, String name, String content, int type, String scientific_name, String family, String curiosities, String values, String benefits, String how_to_cook, String recognize_held, String contraindications) {
        fruits_.add(new FruitFishVegs(id, name, content, type, scientific_name, family, curiosities, values, benefits, how_to_cook, recognize_held, contraindications));
    }

    public void addVegetable(int id, String name, String content, int type, String scientific_name, String family, String curiosities, String values, String benefits, String how_to_cook, String recognize_held, String contraindications) {
        vegs_.add(new FruitFishVegs(id, name, content, type, scientific_name, family, curiosities, values, benefits, how_to_cook, recognize_held, contraindications));
    }

    public void addFish(int id, String name, String content, int type, String scientific_name, String family, String curiosities, String values, String benefits, String how_to_cook, String recognize_held, String contraindications) {
        fishes_.add(new FruitFishVegs(id, name, content, type, scientific_name, family, curiosities, values, benefits, how_to_cook, recognize_held, contraindications));
    }

    public int getMonth() {
        return theMonth;
    }

    /**
     * Live list: items the caller adds here skip the id check that addAnotherFruit performs.
     */
    public ArrayList<FruitFishVegs> getFruits() {
        return fruits_;
    }

    public ArrayList<FruitFishVegs> getVegetables() {
        return vegs_;
    }

    public ArrayList<FruitFishVegs> getFishes() {
        return fishes_;
    }

    /**
     * Replaces the list object, so later addAnother calls check for duplicates against the new
     * list only.
     */
    public void setFruits_(ArrayList<FruitFishVegs> fruits_) {
        this.fruits_ = fruits_;
    }

    public void setFishes_(ArrayList<FruitFishVegs> fishes_) {
        this.fishes_ = fishes_;
    }

    public void setVegs_(ArrayList<FruitFishVegs> vegs_) {
        this.vegs_ = vegs_;
    }

    /**
     * Example: if fruits hold ids 3 and 7, passing id 7 leaves the list unchanged and passing id 9
     * appends one entry. The appended entry is a new FruitFishVegs rebuilt through the long
     * constructor, so its image is null and its name passes through Utils.fromHtml again.
     */
    public void addAnotherFruit(FruitFishVegs vegetable) {

        // Despite its name, true means an entry with the same id already exists; the loop keeps
        // scanning after a match, which does not change the result.
        boolean toAdd = false;
        for (int i = 0; i < fruits_.size(); i++) {
            if (fruits_.get(i).getId() == vegetable.getId()) {
                toAdd = true;
            }
        }

        if (!toAdd) {
            addFruit(vegetable.getId(), vegetable.getName(), vegetable.getContent(), vegetable.getType(), vegetable.getScientificName(), vegetable.getFamilyEtSimilia(), vegetable.curiosities, vegetable.getValues(), vegetable.getBenefits(), vegetable.getHowToCook(), vegetable.getRecognizeBests(), vegetable.getContraindications());
        }


    }

    /**
     * Same id check and copy as addAnotherFruit, applied to the vegetable list.
     */
    public void addAnotherVegetable(FruitFishVegs vegetable) {

        boolean toAdd = false;
        for (int i = 0; i < vegs_.size(); i++) {
            if (vegs_.get(i).getId() == vegetable.getId()) {
                toAdd = true;
            }
        }

        if (!toAdd) {
            addVegetable(vegetable.getId(), vegetable.getName(), vegetable.getContent(), vegetable.getType(), vegetable.getScientificName(), vegetable.getFamilyEtSimilia(), vegetable.curiosities, vegetable.getValues(), vegetable.getBenefits(), vegetable.getHowToCook(), vegetable.getRecognizeBests(), vegetable.getContraindications());
        }


    }

    /**
     * Same id check and copy as addAnotherFruit, applied to the fish list.
     */
    public void addAnotherFish(FruitFishVegs vegetable) {

        boolean toAdd = false;
        for (int i = 0; i < fishes_.size(); i++) {
            if (fishes_.get(i).getId() == vegetable.getId()) {
                toAdd = true;
            }

        }

        if (!toAdd) {
            addFish(vegetable.getId(), vegetable.getName(), vegetable.getContent(), vegetable.getType(), vegetable.getScientificName(), vegetable.getFamilyEtSimilia(), vegetable.curiosities, vegetable.getValues(), vegetable.getBenefits(), vegetable.getHowToCook(), vegetable.getRecognizeBests(), vegetable.getContraindications());
        }


    }
}
