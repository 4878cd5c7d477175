package unnamed;

import java.util.ArrayList;

/**
 * A music genre; its tracks are fetched online when it is opened.
 */
public class Genre {
    private final String name;
    private ArrayList<Track> tracks;

    public Genre(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }
}
