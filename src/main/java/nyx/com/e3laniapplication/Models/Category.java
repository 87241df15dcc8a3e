/*
 * Models a category parsed from JSON, holding its parent relations (relation id, parent id, local
 * ad count), its banners and several counters. A category may have several parents, and one with
 * no parents counts as a main category. getCount works out totals over the full category list: a
 * leaf reports its local count under the given parent, while a parent category sums the counts of
 * every category that lists it as a parent, recursing into sub-parents. compareTo orders
 * categories by the stored count, largest first.
 */
package nyx.com.e3laniapplication.Models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Comparable<Category> {
    private int id;
    private String name;
    /**
     * Each entry links this category to one parent together with the ad count under that parent;
     * isMainCat treats an empty list as top level.
     */
    private ArrayList<ParentRelation> parents;
    private boolean hasAds;
    private boolean hasChildren;
    private boolean isPar;
    private int type;
    private int count=0;
    /**
     * Starts at -1 and changes only through setParLink.
     */
    private int parLink=-1;

    private ArrayList<Banner> banners;

    private int children_count=0;
    private int markets_count=0;


    /**
     * Every key read here is required, so any missing one throws JSONException; "h" sets the
     * parent flag that decides how getCount behaves.
     */
    public Category(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.name = json.getString("name");
        this.parents = new ArrayList<>();

        JSONArray parentsArray = json.getJSONArray("p");
        for (int i = 0; i < parentsArray.length(); i++) {
            JSONObject parent = parentsArray.getJSONObject(i);
            setParents(parent.getInt("id"), parent.getInt("p"), parent.getInt("localcount"));
        }

        JSONArray bannersArray = json.getJSONArray("banner");
        this.banners = new ArrayList<>();
        for (int i = 0; i < bannersArray.length(); i++) {
            JSONObject banner = bannersArray.getJSONObject(i);
            banners.add(new Banner(banner));
        }

        setPar(json.getBoolean("h"));
        setHasAds(json.getBoolean("a"));
        setType(json.getInt("c"));
        setCount(json.getInt("count"));
        setChildren_count(json.getInt("children_count"));
        setMarkets_count(json.getInt("markets_count"));
    }


    public int getChildren_count() {
        return children_count;
    }

    public void setChildren_count(int children_count) {
        this.children_count = children_count;
    }

    /**
     * For a leaf, this returns the local count of the first relation whose parent is id. For
     * example, relations (par 5, count 3) and (par 7, count 2) with id 7 give 2. A leaf with no
     * matching parent, and any parent category, falls through to the summing loop over this
     * category's own children.
     */
    public int getCount(ArrayList<Category> allCategories, int id) {

        if(!isPar())
        {
            // a leaf category has a direct count under the given parent
            for (int i = 0; i < parents.size(); i++) {
                if (id == parents.get(i).getPar()) {
                    return parents.get(i).getLocalcount();
                }
            }
        }

        int count = 0;
        // Each category that lists this id as a parent adds either its local count under this id
        // (if it is a leaf) or its own recursive total (if it is a parent). The recursion ends
        // only if the parent links contain no cycle.
        for (int i = 0; i < allCategories.size(); i++) {

            Category item = allCategories.get(i);
            if (item.isChildOf(this.id) >= 0) {
                if (!item.isPar())
                    count += item.getAdCountOfParent(this.id);
                else
                    count += item.getCount(allCategories);
            }

        }
        return count;
    }


    /**
     * For a parent category, this sums its children in the same way as above; for a leaf, it
     * returns the count field read from JSON, not a computed value.
     */
    public int getCount(ArrayList<Category> allCategories) {

        if(isPar())
        {
            int count=0;
            for(int i=0;i< allCategories.size();i++)
            {
                Category item = allCategories.get(i);
                if(item.isChildOf(this.id)>=0) {
                    if(!item.isPar())
                        count+=item.getAdCountOfParent(this.id);
                    else
                        count+=item.getCount(allCategories);
                }

            }
            return count;

        }else{
            return count;
        }
    }

    public int getParLink() {
        return parLink;
    }

    public void setParLink(int parLink) {
        this.parLink = parLink;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    public void sethasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public ArrayList<ParentRelation> getParents() {
        return parents;
    }

    public void setParents(ArrayList<ParentRelation> parents) {
        this.parents = parents;
    }

    public boolean isHasAds() {
        return hasAds;
    }

    public void setHasAds(boolean hasAds) {
        this.hasAds = hasAds;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isPar() {
        return isPar;
    }

    public void setPar(boolean par) {
        isPar = par;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
    }

    public int getMarkets_count() {
        return markets_count;
    }

    public void setMarkets_count(int markets_count) {
        this.markets_count = markets_count;
    }

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
        this.parents = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Returns the parent id itself when it matches, or -1 otherwise; the Integer argument is
     * unboxed for the comparison, so a null pid throws NullPointerException.
     */
    public int isChildOfGetID(Integer pid)
    {
        for(ParentRelation p:parents)
        {
            if(pid==p.getPar())
            {
                return p.getPar();
            }
        }

        return -1;
    }
    /**
     * Returns the relation id of the first relation whose parent is pid, or -1 if none matches.
     * Callers test the result with >= 0, so a relation whose id is negative counts as no match.
     */
    public int isChildOf(Integer pid)
    {
        for(int i=0;i<parents.size();i++)
        {
            if(pid==parents.get(i).getPar())
            {
                return parents.get(i).getId();
            }
        }

        return -1;
    }

    /**
     * Both the relation id and the parent must match; the result is 0 when no relation matches
     * both.
     */
    public int getAdCountOfBranch(Integer pid_or_cid, Integer pid)
    {
        for(int i=0;i<parents.size();i++)
        {
            if(pid_or_cid==parents.get(i).getId() && parents.get(i).getPar()==pid)
            {
                return parents.get(i).getLocalcount();
            }
        }
        return 0;
    }

    /**
     * Takes the first relation whose parent is pid and returns 0 if none matches, so in the
     * summing loops a non-child adds nothing.
     */
    public int getAdCountOfParent(Integer pid)
    {
        for(int i=0;i<parents.size();i++)
        {
            if(pid==parents.get(i).getPar())
            {
                return parents.get(i).getLocalcount();
            }
        }
        return 0;
    }

    public boolean isMainCat() {
        return (this.parents.size()==0);
    }

    public void setParents(int id, int p, int localcount) {
        this.parents.add(new ParentRelation(id,p,localcount));
    }

    @Override
    public int compareTo(Category other) {
        // The difference is negated to sort in descending order: counts 10 and 4 give (10-4)*-1 =
        // -6, so 10 comes first.
        return (this.count-other.count)*-1;
    }
}
