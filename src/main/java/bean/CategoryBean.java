/*
 * Carries a result flag, a message and a list of Category entries, each with a name, an id and an
 * image.
 */
package bean;

import java.util.ArrayList;

public class CategoryBean {
    public boolean code;
    public ArrayList<Category> data;
    public String msg;

    public class Category{
        public String cate_name;
        public int id;
        public String img;
    }
}
