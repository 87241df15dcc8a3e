/*
 * A list item pairing a string id and a name with an int imageID. It also carries category
 * details: a father flag, parLink, hasAds and catType. The full constructor sets all of these. The
 * three-argument constructor leaves father and hasAds false and parLink and catType at 0.
 */
package nyx.com.e3laniapplication.Models;

public class ImageTextIDItem {
    private String name;
    private String id;
    private int imageID;
    /**
     * The father and hasAds fields are package-private, so other classes in the package can read
     * and write them without going through the accessors.
     */
    boolean father;
    private int parLink;

    boolean hasAds;
    private int catType;

    public int getCatType() {
        return catType;
    }

    public void setCatType(int catType) {
        this.catType = catType;
    }

    public boolean isHasAds() {
        return hasAds;
    }

    public void setHasAds(boolean hasAds) {
        this.hasAds = hasAds;
    }

    public ImageTextIDItem(String id, String name, int imageID, boolean father, int parLink, boolean hasAds, int cat_type) {
        this.id = id;
        this.name = name;
        this.imageID = imageID;
        this.father = father;
        this.parLink = parLink;
        this.hasAds = hasAds;
        this.catType = cat_type;

    }

    public int getParLink() {
        return parLink;
    }

    public void setParLink(int parLink) {
        this.parLink = parLink;
    }

    public boolean isFather() {
        return father;
    }

    public void setFather(boolean father) {
        this.father = father;
    }

    /**
     * This constructor suits items that carry no category details; the fields it does not set keep
     * their Java defaults.
     */
    public ImageTextIDItem(String id, String name, int imageID) {
        this.id = id;
        this.name = name;
        this.imageID = imageID;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }
}
