/*
 * Base model holding an ID, a name and an update text, ordered by name.
 */
package fts.word2pdf.demo.model;

public class NamedEntity implements Comparable{
    private int id;
    private String name;
    private String updatedOn;

    public void setId(int id) {
        this.id = id;
    }

    public int compareTo(Object o) {
        // A null argument compares as 0. A null name, here or in the argument, throws
        // NullPointerException, and an argument that is not a NamedEntity throws
        // ClassCastException. String.compareTo sets the order, so "B" sorts before "a".
        return o!=null? this.getName().compareTo(((NamedEntity)o).getName()):0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ID: "+id+"; Name:"+name+"; UpdatedOn:"+updatedOn;
    }

}
