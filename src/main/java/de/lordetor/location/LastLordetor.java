package de.lordetor.location;

/**
 * The camera last warned about, with what may follow once it is passed: the question whether a
 * mobile camera was there, and the section-control alert.
 */
public class LastLordetor extends Lordetor {
    public boolean canBeShownForFeedback = false;
    public boolean canBeShowForScAlert = false;

    public LastLordetor(Lordetor lordetor) {
        super(lordetor);
    }
}
