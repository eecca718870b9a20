/*
 * Groups filter definitions under a translatable name and a row number; definitions keep their
 * insertion order, and getFilterList returns the group's own list, so changes made through it
 * alter the group.
 */
package ida.data;

import java.util.ArrayList;
import java.util.List;

import tf.base.Trans;

public class FilterDefinitionGroup {
    private final List<FilterDefinition> filterList = new ArrayList<FilterDefinition>();
    private Trans name;
    private int   row;


    public List<FilterDefinition> getFilterList() {
        return filterList;
    }

    public void addFilterDefinition(FilterDefinition fd){
        filterList.add(fd);
     }

    public Trans getName() {
        return name;
    }

    public void setName(Trans name) {
        this.name = name;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

}
