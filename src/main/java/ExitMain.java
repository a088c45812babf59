/**
 * Prints the number 534, then ends the program with 534 as its exit status.
 */
public class ExitMain {

    public static void main(String[] args) {
        int val = 534;
        System.out.println(val);
        System.exit(val);
    }
}
