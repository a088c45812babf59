/**
 * Inventory of any updates players can unlock
 */
final class ShopCatalog {

    /**
     * Twenty-six capital letters followed by a '<' entry.
     */
    static char[] letters = {'A', 'B', 'C', 'D', 'E', 'F', 'G',
        'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
        'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '<'};

    /**
     * Four cost values, in the same units as the other shop tables.
     */
    static short[] upgradeCosts = {40, 100, 250, 500};

    /**
     * Twelve descriptions, matched by index to itemNames: 0 to 3 are ollie lessons, 4 to 7 are
     * waxes and 8 to 11 are boards.
     */
    static String[] descriptions = {"Beginners coaching session",
        "Intermediates coaching session", "Experts coaching session",
        "Pro Summer Camp",
        "Helps you gain extra straight line speed.", "Gives you a smoother and faster ride.",
        "Helps you go even faster. Stick this on your board not in your mouth!",
        "Will help you reach the speed of sound. Experts only!",
        "A good all-round board for the rookie/intermediate rider",
        "More snap for greater ollie height and tighter control",
        "A modern classic. Light and controlable in the air but must be pushed hard for best results",
        "A monster of a board! Fast and stable but requires skill to tame in the air."};

    /**
     * Four names per group, in the same order as descriptions, so an item's index picks out both
     * its name and its text.
     */
    static String[] itemNames = {"Ollie 1", "Ollie 2", "Ollie 3",
        "Ollie 4",//*Ollie lessons
        "Cat-Poo Board Wax", "Hot Ice Wax ", "Yellow Snow Super Wax",
        "Hyper Glide Pro-wax", //boosters
        "Freeride 152", "Retro classic 158", "Custom Ride 156", "Yeti 164" //regular decks
    };

    /**
     * Medal score thresholds in thousands, three per course
     */
    public static final short[] scoreThresholds = {30, 50, 75,
        10, 20, 35,
        20, 30, 50,
        50, 70, 125,

        20, 30, 50,
        30, 40, 65,
        75, 100, 150,
        20, 30, 50,

        30, 50, 75,
        100, 150, 175,
        30, 40, 60,
        50, 75, 90,

        150, 175, 200,
        40, 50, 75,
        60, 80, 100
    };

    /**
     * Rewards awarded for each medal, increments of thousands
     */
    public static final short[] rewardScores = {1, 5, 10, 5, 10, 20,
        10, 20, 30,
        20, 30, 50,

        50, 75, 100};
}
