/*
 * Holds a brand's id, name and tag values; identity rests on the id alone, and toString prints
 * only the tags that are set.
 */
package com.peltevel.apps.taurus.entity;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class Brand {
    public int id;
    public String name;
    public int tag1;
    public int tag2;
    public int[] tag3;

    public Brand(int id, String name, int tag1, int tag2, int[] tag3) {
        this.id = id;
        this.name = name;
        this.tag1 = tag1;
        this.tag2 = tag2;
        this.tag3 = tag3;
    }

    /**
     * Two brands with the same id are equal even if their names or tags differ, which keeps equals
     * in step with hashCode returning id.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Brand))
            return false;
        return ((Brand) o).id == this.id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("[id=").append(this.id).append("]");
        sb.append("[name=").append(this.name).append(']');
        sb.append("[tag1=").append(this.tag1).append(']');
        // A tag2 of -1 and a null tag3 are left out, e.g. id=3, name "x", tag1=5, tag2=-1,
        // tag3={1,2} gives "[id=3][name=x][tag1=5][tag3=1,2]".
        if (this.tag2 != -1) {
            sb.append("[tag2=").append(this.tag2).append(']');
        }
        if (this.tag3 != null) {
            sb.append("[tag3=").append(StringUtils.join(ArrayUtils.toObject(this.tag3), ','))
                    .append(']');
        }
        return sb.toString();
    }
}
