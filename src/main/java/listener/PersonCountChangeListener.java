/*
 * Callback that receives an updated person count as an int.
 */
package listener;

public interface PersonCountChangeListener {
    void onPersonCountChange(int personCount);
}
