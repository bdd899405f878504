/*
 * Plain data holder with a close flag, three ints and an arch string; toString prints only arch,
 * amountFile and price.
 */
package cards.reigns.mafia.Utility;

public class HistoryInfo {

    public boolean close;
    public int number, price, amountFile;
    public String arch;


    @Override
    public String toString() {
        return "HistoryInfo{" +
                ", arch='" + arch + '\'' +
                ", amountFile=" + amountFile +
                ", price=" + price +
                '}';
    }
}
