/*
 * Draws the warning for the nearest camera on a panel after a location update. run casts the
 * stored objects according to kind and takes the first camera of the list. It sets section-control
 * visibility, then shows the star rating and unhides the panel once the camera is within the first
 * warning distance. It may then show the confirm question for the previous mobile camera and stop
 * there. Otherwise it replaces lastLordetor and resets the warning distances in OptionsHolder when
 * the camera id changes, and fills the street text, the five distance bars and the camera image.
 * Last, it marks the current mobile camera for feedback when it is close enough, which is the flag
 * a later pass reads before it shows the confirm question.
 */
package de.lordetor.panel;

import android.location.Location;
import android.view.View;

import com.camsam.R;

import de.lordetor.application.LordetorApplication;
import de.lordetor.common.BackgroundInfoHolder;
import de.lordetor.common.OptionsHolder;
import de.lordetor.location.Lordetor;
import de.lordetor.location.LastLordetor;
import de.lordetor.location.LordetorCalculator;
import de.lordetor.util.Common;
import de.lordetor.util.ImageHelper;

import java.util.LinkedList;

/**
 * The panel's warning display for the nearest camera, posted on the panel's viewHandler by
 * updateWithNewLocation: id 6 for MultiSizePanel (landscape), id 7 for MultiSizePanelPortrait.
 * panel holds the panel, cameras the list of cameras in range (nearest first) and location the
 * Location.
 */
public final class PanelWarningRunnable implements Runnable {
    /**
     * 6 runs the landscape branch and 7 the portrait one. Any other value reaches the default case
     * and changes nothing.
     */
    public final int kind;
    /**
     * Must be a LinkedList whose first element is a Lordetor. Only get(0) is read, so later
     * entries have no effect here.
     */
    public Object cameras;
    /**
     * Cast to MultiSizePanel or MultiSizePanelPortrait according to kind. A mismatch throws
     * ClassCastException, which the OutOfMemoryError catch does not handle.
     */
    public Object panel;
    /**
     * Must be a Location. It is read only in the final feedback-distance check, and only when the
     * panel was started directly and the camera is mobile and within the first warning distance,
     * because && stops evaluating before it otherwise.
     */
    public Object location;

    /**
     * Arguments are stored without checks. Their types are tested only when run casts them.
     */
    public PanelWarningRunnable(Object panel, Object cameras, Object location, int kind) {
        this.kind = kind;
        this.panel = panel;
        this.cameras = cameras;
        this.location = location;
    }

    /**
     * Each pass works from the objects captured at construction plus the panel's current fields.
     * Between passes, the only state carried on the panel by this code is lastLordetor and its
     * feedback flag.
     */
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 6:
                try {
                    // The list must hold at least one entry. Only the first camera is shown, and
                    // an empty list throws outside the OutOfMemoryError catch.
                    Lordetor lordetor = (Lordetor) ((LinkedList) this.cameras).get(0);
                    // The start and the end of a section control both show the section-control
                    // layout and hide the star image. Any other camera hides the section-control
                    // views through hideSectionControl.
                    if (lordetor.isSectionControlStart() || lordetor.isSectionControlEnd()) {
                        MultiSizePanel multiSizePanel = (MultiSizePanel) this.panel;
                        multiSizePanel.sectionControlLayout.setVisibility(View.VISIBLE);
                        multiSizePanel.starIV.setVisibility(View.GONE);
                    } else {
                        ((MultiSizePanel) this.panel).hideSectionControl();
                    }
                    // The first warning distance gates both the star rating and the unhide.
                    // Farther away the star image keeps whatever an earlier pass set. For example,
                    // with a first threshold of 1500 m, a camera at 1600 m leaves the stars
                    // unchanged.
                    if (lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.panel).OPTICAL_FIRST_WARNING_IN_METERS) {
                        // With panelOnlyForWarnings on (off when unset), reaching the first
                        // distance unhides the panel. Hiding happens elsewhere, for instance on
                        // status 3 in PanelGPSStatusRunnable.
                        if (BackgroundInfoHolder.getInstance().prefs.getBoolean("panelOnlyForWarnings", false)) {
                            LordetorApplication.getInstance().unhidePanel();
                        }
                        int stars = lordetor.stars;
                        // Stars 1 to 3 choose the matching image. Any other value, including 0,
                        // shows the empty-star image.
                        if (stars == 1) {
                            MultiSizePanel multiSizePanel2 = (MultiSizePanel) this.panel;
                            multiSizePanel2.starIV.setImageDrawable(multiSizePanel2.getResources().getDrawable(R.drawable.ic_star_1_3_vertical));
                        } else if (stars != 2) {
                            if (stars != 3) {
                                MultiSizePanel multiSizePanel3 = (MultiSizePanel) this.panel;
                                multiSizePanel3.starIV.setImageDrawable(multiSizePanel3.getResources().getDrawable(R.drawable.ic_star_0_3_vertical));
                            } else {
                                MultiSizePanel multiSizePanel4 = (MultiSizePanel) this.panel;
                                multiSizePanel4.starIV.setImageDrawable(multiSizePanel4.getResources().getDrawable(R.drawable.ic_star_3_3_vertical));
                            }
                        } else {
                            MultiSizePanel multiSizePanel5 = (MultiSizePanel) this.panel;
                            multiSizePanel5.starIV.setImageDrawable(multiSizePanel5.getResources().getDrawable(R.drawable.ic_star_2_3_vertical));
                        }
                    }
                    // The confirm view for the previous mobile camera appears only when a
                    // different, dangerous camera comes up and feedback was enabled for the old
                    // one. The early return skips the rest of the panel update, so the bars and
                    // street are not refreshed on this pass.
                    if (BackgroundInfoHolder.getInstance().panelStartedDirectly && ((MultiSizePanel) this.panel).lastLordetor != null && ((MultiSizePanel) this.panel).lastLordetor.type != -1 && ((MultiSizePanel) this.panel).lastLordetor.mobile && !((MultiSizePanel) this.panel).confirmBlocking && lordetor.id != ((MultiSizePanel) this.panel).lastLordetor.id && lordetor.isDanger() && ((MultiSizePanel) this.panel).lastLordetor.canBeShownForFeedback) {
                        // The camera to confirm is the previous one, not the new one. lastLordetor
                        // is handed to the holder before showConfirmView because the confirm
                        // buttons read its id from there. lastLordetor itself is not replaced on
                        // this pass.
                        MultiSizePanel multiSizePanel6 = (MultiSizePanel) this.panel;
                        LastLordetor lastLordetor = multiSizePanel6.lastLordetor;
                        PanelLastLordetorToConfirmHolder.instance.lastLordetorForConfirmView = lastLordetor;
                        multiSizePanel6.showConfirmView();
                        return;
                    }
                    // A new camera id resets the sound, vibration and notification distances to 0,
                    // so every warning fires again for the new camera.
                    if (((MultiSizePanel) this.panel).lastLordetor == null || lordetor.id != ((MultiSizePanel) this.panel).lastLordetor.id) {
                        ((MultiSizePanel) this.panel).lastLordetor = new LastLordetor(lordetor);
                        // Sound distances are reset through a setter keyed by camera id. The
                        // vibration and notification distances are single fields shared by all
                        // cameras and are zeroed directly.
                        OptionsHolder.getInstance().setLastDistancePerSoundReported(lordetor.id, 0);
                        OptionsHolder.getInstance().lastDistancePerVibrationReported = 0;
                        OptionsHolder.getInstance().lastDistancePerNotificationReported = 0;
                        // A blocking confirm question stays up when the camera changes. Otherwise
                        // the old question is dismissed together with the old camera.
                        if (!((MultiSizePanel) this.panel).confirmBlocking) {
                            ((MultiSizePanel) this.panel).hideConfirmView();
                        }
                    }
                    ((MultiSizePanel) this.panel).panelNextCamNameTV.setText(lordetor.getStreet());
                    // Bars fill up as thresholds are crossed, given thresholds that descend from
                    // second to sixth. Beyond the second, all are green. Each threshold passed
                    // turns one more bar red, and at or below the sixth all five are red. For
                    // example, thresholds 1000/800/600/400/200 m show two red bars at 700 m.
                    if (lordetor.getRoundedDistanceAsMetres() > ((MultiSizePanel) this.panel).OPTICAL_SECOND_WARNING_IN_METERS || lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.panel).OPTICAL_THIRD_WARNING_IN_METERS) {
                        // Each nested test is the negation of one distance band, and its else
                        // branch handles that band. The outer else covers distances in (third,
                        // second] with one red bar. This test's else covers (fourth, third] with
                        // two red bars.
                        if (lordetor.getRoundedDistanceAsMetres() > ((MultiSizePanel) this.panel).OPTICAL_THIRD_WARNING_IN_METERS || lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.panel).OPTICAL_FOURTH_WARNING_IN_METERS) {
                            // Its else covers (fifth, fourth] with three red bars.
                            if (lordetor.getRoundedDistanceAsMetres() > ((MultiSizePanel) this.panel).OPTICAL_FOURTH_WARNING_IN_METERS || lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.panel).OPTICAL_FIFTH_WARNING_IN_METERS) {
                                // Its else covers (sixth, fifth] with four red bars.
                                if (lordetor.getRoundedDistanceAsMetres() > ((MultiSizePanel) this.panel).OPTICAL_FIFTH_WARNING_IN_METERS || lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.panel).OPTICAL_SIXTH_WARNING_IN_METERS) {
                                    // Only two kinds of distance arrive here. Distances above the
                                    // second threshold, which are also above the fifth, turn all
                                    // bars green. Distances at most the sixth turn all five red.
                                    // With thresholds 1000/800/600/400/200 m, 1200 m gives all
                                    // green and 150 m all red.
                                    if (lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.panel).OPTICAL_FIFTH_WARNING_IN_METERS) {
                                        ((MultiSizePanel) this.panel).distance1TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                                        ((MultiSizePanel) this.panel).distance2TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                                        ((MultiSizePanel) this.panel).distance3TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                                        ((MultiSizePanel) this.panel).distance4TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                                        ((MultiSizePanel) this.panel).distance5TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                                    } else {
                                        ((MultiSizePanel) this.panel).distance1TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                                        ((MultiSizePanel) this.panel).distance2TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                                        ((MultiSizePanel) this.panel).distance3TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                                        ((MultiSizePanel) this.panel).distance4TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                                        ((MultiSizePanel) this.panel).distance5TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                                    }
                                } else {
                                    ((MultiSizePanel) this.panel).distance1TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                                    ((MultiSizePanel) this.panel).distance2TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                                    ((MultiSizePanel) this.panel).distance3TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                                    ((MultiSizePanel) this.panel).distance4TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                                    ((MultiSizePanel) this.panel).distance5TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                                }
                            } else {
                                ((MultiSizePanel) this.panel).distance1TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                                ((MultiSizePanel) this.panel).distance2TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                                ((MultiSizePanel) this.panel).distance3TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                                ((MultiSizePanel) this.panel).distance4TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                                ((MultiSizePanel) this.panel).distance5TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                            }
                        } else {
                            ((MultiSizePanel) this.panel).distance1TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                            ((MultiSizePanel) this.panel).distance2TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                            ((MultiSizePanel) this.panel).distance3TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                            ((MultiSizePanel) this.panel).distance4TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                            ((MultiSizePanel) this.panel).distance5TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                        }
                    } else {
                        ((MultiSizePanel) this.panel).distance1TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getRedDistanceBar());
                        ((MultiSizePanel) this.panel).distance2TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                        ((MultiSizePanel) this.panel).distance3TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                        ((MultiSizePanel) this.panel).distance4TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                        ((MultiSizePanel) this.panel).distance5TV.setBackgroundDrawable(((MultiSizePanel) this.panel).getGreenDistanceBar());
                    }
                    ((MultiSizePanel) this.panel).distance1TV.setVisibility(View.VISIBLE);
                    ((MultiSizePanel) this.panel).distance2TV.setVisibility(View.VISIBLE);
                    ((MultiSizePanel) this.panel).distance3TV.setVisibility(View.VISIBLE);
                    ((MultiSizePanel) this.panel).distance4TV.setVisibility(View.VISIBLE);
                    ((MultiSizePanel) this.panel).distance5TV.setVisibility(View.VISIBLE);
                    ((MultiSizePanel) this.panel).panelgfxStatusIV.clearColorFilter();
                    // Clearing the color filter removes any tint set on the status image before
                    // the camera's own image from ImageHelper replaces it.
                    MultiSizePanel multiSizePanel7 = (MultiSizePanel) this.panel;
                    // The image is picked by ImageHelper from the camera and the panel's context.
                    multiSizePanel7.panelgfxStatusIV.setImageDrawable(ImageHelper.getLordetorImageForPanel(lordetor, multiSizePanel7.getContext()));
                    // The distance is compared with the feedback limit divided by 1000, converting
                    // metres to the unit the distance is measured in. The flag set here is what
                    // later lets the confirm view appear.
                    if (BackgroundInfoHolder.getInstance().panelStartedDirectly && lordetor.mobile && lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.panel).OPTICAL_FIRST_WARNING_IN_METERS && LordetorCalculator.getDistanceVincenty(((Location) this.location).getLatitude(), ((Location) this.location).getLongitude(), lordetor.lati, lordetor.longi) <= ((MultiSizePanel) this.panel).SHOW_FEEDBACK_MIN_DISTANCE_IN_METERS / 1000.0d) {
                        ((MultiSizePanel) this.panel).lastLordetor.canBeShownForFeedback = true;
                        // lastLordetor is non-null and has this camera's id here, because the
                        // block above replaced it whenever the id differed. The flag therefore
                        // marks the current camera. Example: with
                        // SHOW_FEEDBACK_MIN_DISTANCE_IN_METERS of 300 the limit is 0.3, and a
                        // Vincenty result of 0.25 sets the flag while 0.35 does not.
                        return;
                    }
                    return;
                } catch (OutOfMemoryError e) {
                    // Only OutOfMemoryError from loading images is caught. The update is logged
                    // and dropped, leaving the panel as it was.
                    Common.e("OutOfMemoryError during updateWithNewLocation#viewHandler.post", e);
                    // Returns without retrying. Views already changed earlier in this pass keep
                    // their new state.
                    return;
                }
            // Portrait branch with the same order of steps as case 6. It uses rotated star bitmaps
            // and sets the street through setStreetInfoText. It shows the street row, status row
            // and bars through showDistanceBars only when no confirmation blocks, whereas the
            // landscape branch makes its five bars visible directly.
            case 7:
                try {
                    // Same precondition as case 6: an empty list throws IndexOutOfBoundsException,
                    // which is not caught here.
                    Lordetor lordetor2 = (Lordetor) ((LinkedList) this.cameras).get(0);
                    // A section-control start or end shows its layout and hides the stars, as in
                    // landscape.
                    if (lordetor2.isSectionControlStart() || lordetor2.isSectionControlEnd()) {
                        MultiSizePanelPortrait multiSizePanelPortrait = (MultiSizePanelPortrait) this.panel;
                        multiSizePanelPortrait.sectionControlLayout.setVisibility(View.VISIBLE);
                        multiSizePanelPortrait.starIV.setVisibility(View.GONE);
                    } else {
                        ((MultiSizePanelPortrait) this.panel).hideSectionControl();
                    }
                    // Stars and unhide are again limited to the first warning distance.
                    if (lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.panel).OPTICAL_FIRST_WARNING_IN_METERS) {
                        if (BackgroundInfoHolder.getInstance().prefs.getBoolean("panelOnlyForWarnings", false)) {
                            LordetorApplication.getInstance().unhidePanel();
                        }
                        int stars = lordetor2.stars;
                        // The portrait layout uses rotated star bitmaps. The values map as in the
                        // landscape case, with unknown counts shown as empty stars.
                        if (stars == 1) {
                            ((MultiSizePanelPortrait) this.panel).starIV.setImageBitmap(Common.rotateBitmap(R.drawable.ic_star_1_3));
                        } else if (stars != 2) {
                            if (stars != 3) {
                                ((MultiSizePanelPortrait) this.panel).starIV.setImageBitmap(Common.rotateBitmap(R.drawable.ic_star_0_3));
                            } else {
                                ((MultiSizePanelPortrait) this.panel).starIV.setImageBitmap(Common.rotateBitmap(R.drawable.ic_star_3_3));
                            }
                        } else {
                            ((MultiSizePanelPortrait) this.panel).starIV.setImageBitmap(Common.rotateBitmap(R.drawable.ic_star_2_3));
                        }
                    }
                    // Mirrors the landscape case, but this condition does not include
                    // lordetor2.isDanger(). Keep that in mind when changing either one.
                    if (BackgroundInfoHolder.getInstance().panelStartedDirectly && ((MultiSizePanelPortrait) this.panel).lastLordetor != null && ((MultiSizePanelPortrait) this.panel).lastLordetor.type != -1 && ((MultiSizePanelPortrait) this.panel).lastLordetor.mobile && !((MultiSizePanelPortrait) this.panel).confirmBlocking && lordetor2.id != ((MultiSizePanelPortrait) this.panel).lastLordetor.id && ((MultiSizePanelPortrait) this.panel).lastLordetor.canBeShownForFeedback) {
                        // As in landscape, the previous mobile camera goes into the holder before
                        // showConfirmView, and the pass ends without updating the street, bars or
                        // image.
                        MultiSizePanelPortrait multiSizePanelPortrait2 = (MultiSizePanelPortrait) this.panel;
                        LastLordetor lastLordetor2 = multiSizePanelPortrait2.lastLordetor;
                        PanelLastLordetorToConfirmHolder.instance.lastLordetorForConfirmView = lastLordetor2;
                        multiSizePanelPortrait2.showConfirmView();
                        return;
                    }
                    // A first or changed camera replaces lastLordetor and zeroes the sound,
                    // vibration and notification distances, so all warnings fire again for it.
                    if (((MultiSizePanelPortrait) this.panel).lastLordetor == null || lordetor2.id != ((MultiSizePanelPortrait) this.panel).lastLordetor.id) {
                        ((MultiSizePanelPortrait) this.panel).lastLordetor = new LastLordetor(lordetor2);
                        OptionsHolder.getInstance().setLastDistancePerSoundReported(lordetor2.id, 0);
                        OptionsHolder.getInstance().lastDistancePerVibrationReported = 0;
                        OptionsHolder.getInstance().lastDistancePerNotificationReported = 0;
                        // The old confirm view is hidden only when it is not blocking.
                        if (!((MultiSizePanelPortrait) this.panel).confirmBlocking) {
                            ((MultiSizePanelPortrait) this.panel).hideConfirmView();
                        }
                    }
                    ((MultiSizePanelPortrait) this.panel).setStreetInfoText(lordetor2.getStreet());
                    // Same bands as the landscape bars. From the outer else branches inward they
                    // give one to four red bars. The innermost test gives all red at or below the
                    // sixth threshold and all green above the second.
                    if (lordetor2.getRoundedDistanceAsMetres() > ((MultiSizePanelPortrait) this.panel).OPTICAL_SECOND_WARNING_IN_METERS || lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.panel).OPTICAL_THIRD_WARNING_IN_METERS) {
                        // Its else covers (fourth, third] with two red bars.
                        if (lordetor2.getRoundedDistanceAsMetres() > ((MultiSizePanelPortrait) this.panel).OPTICAL_THIRD_WARNING_IN_METERS || lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.panel).OPTICAL_FOURTH_WARNING_IN_METERS) {
                            // Its else covers (fifth, fourth] with three red bars.
                            if (lordetor2.getRoundedDistanceAsMetres() > ((MultiSizePanelPortrait) this.panel).OPTICAL_FOURTH_WARNING_IN_METERS || lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.panel).OPTICAL_FIFTH_WARNING_IN_METERS) {
                                // Its else covers (sixth, fifth] with four red bars.
                                if (lordetor2.getRoundedDistanceAsMetres() > ((MultiSizePanelPortrait) this.panel).OPTICAL_FIFTH_WARNING_IN_METERS || lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.panel).OPTICAL_SIXTH_WARNING_IN_METERS) {
                                    // Only distances above the second threshold or at most the
                                    // sixth arrive here.
                                    if (lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.panel).OPTICAL_FIFTH_WARNING_IN_METERS) {
                                        ((MultiSizePanelPortrait) this.panel).distance1TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                                        ((MultiSizePanelPortrait) this.panel).distance2TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                                        ((MultiSizePanelPortrait) this.panel).distance3TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                                        ((MultiSizePanelPortrait) this.panel).distance4TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                                        ((MultiSizePanelPortrait) this.panel).distance5TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                                    } else {
                                        ((MultiSizePanelPortrait) this.panel).distance1TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                                        ((MultiSizePanelPortrait) this.panel).distance2TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                                        ((MultiSizePanelPortrait) this.panel).distance3TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                                        ((MultiSizePanelPortrait) this.panel).distance4TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                                        ((MultiSizePanelPortrait) this.panel).distance5TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                                    }
                                } else {
                                    ((MultiSizePanelPortrait) this.panel).distance1TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                                    ((MultiSizePanelPortrait) this.panel).distance2TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                                    ((MultiSizePanelPortrait) this.panel).distance3TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                                    ((MultiSizePanelPortrait) this.panel).distance4TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                                    ((MultiSizePanelPortrait) this.panel).distance5TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                                }
                            } else {
                                ((MultiSizePanelPortrait) this.panel).distance1TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                                ((MultiSizePanelPortrait) this.panel).distance2TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                                ((MultiSizePanelPortrait) this.panel).distance3TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                                ((MultiSizePanelPortrait) this.panel).distance4TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                                ((MultiSizePanelPortrait) this.panel).distance5TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                            }
                        } else {
                            ((MultiSizePanelPortrait) this.panel).distance1TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                            ((MultiSizePanelPortrait) this.panel).distance2TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                            ((MultiSizePanelPortrait) this.panel).distance3TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                            ((MultiSizePanelPortrait) this.panel).distance4TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                            ((MultiSizePanelPortrait) this.panel).distance5TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                        }
                    } else {
                        ((MultiSizePanelPortrait) this.panel).distance1TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getRedDistanceBar());
                        ((MultiSizePanelPortrait) this.panel).distance2TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                        ((MultiSizePanelPortrait) this.panel).distance3TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                        ((MultiSizePanelPortrait) this.panel).distance4TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                        ((MultiSizePanelPortrait) this.panel).distance5TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.panel).getGreenDistanceBar());
                    }
                    ((MultiSizePanelPortrait) this.panel).panelgfxStatusIV.clearColorFilter();
                    // The camera image is set after the color filter is cleared, as in landscape.
                    MultiSizePanelPortrait multiSizePanelPortrait3 = (MultiSizePanelPortrait) this.panel;
                    multiSizePanelPortrait3.panelgfxStatusIV.setImageDrawable(ImageHelper.getLordetorImageForPanel(lordetor2, multiSizePanelPortrait3.getContext()));
                    // While a confirmation is blocking, the street row, status row and distance
                    // bars are left hidden.
                    if (!((MultiSizePanelPortrait) this.panel).confirmBlocking) {
                        ((MultiSizePanelPortrait) this.panel).panelStreetTR.setVisibility(View.VISIBLE);
                        ((MultiSizePanelPortrait) this.panel).panelgfxStatusTR.setVisibility(View.VISIBLE);
                        ((MultiSizePanelPortrait) this.panel).showDistanceBars();
                    }
                    // Same feedback marking as landscape. lastLordetor holds this camera's id at
                    // this point, so the flag is set on the current camera and lets a later,
                    // different camera bring up its confirm question.
                    if (BackgroundInfoHolder.getInstance().panelStartedDirectly && lordetor2.mobile && lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.panel).OPTICAL_FIRST_WARNING_IN_METERS && LordetorCalculator.getDistanceVincenty(((Location) this.location).getLatitude(), ((Location) this.location).getLongitude(), lordetor2.lati, lordetor2.longi) <= ((MultiSizePanelPortrait) this.panel).SHOW_FEEDBACK_MIN_DISTANCE_IN_METERS / 1000.0d) {
                        ((MultiSizePanelPortrait) this.panel).lastLordetor.canBeShownForFeedback = true;
                        return;
                    }
                    return;
                } catch (OutOfMemoryError e) {
                    // The log message is the same as in case 6, so the log line alone does not
                    // show which panel hit the error.
                    Common.e("OutOfMemoryError during updateWithNewLocation#viewHandler.post", e);
                    return;
                }
            // Kinds other than 6 and 7 leave every view unchanged.
            default:
                return;
        }
    }
}
