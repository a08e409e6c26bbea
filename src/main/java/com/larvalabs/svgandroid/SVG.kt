/*
 * Wraps one of two payloads, chosen by an int role: a Picture rendered from a raw SVG resource by
 * the androidsvg library, or the list of selectable languages. getSVGFromResource parses and
 * renders the SVG, and createPictureDrawable then wraps the result for drawing. getInstance builds
 * the role 1 language list once, under the class lock. Callers must know the role before using
 * picture, since that single field holds either payload.
 */
package com.larvalabs.svgandroid

import android.content.res.Resources
import android.graphics.Picture
import android.graphics.drawable.PictureDrawable
import com.camsam.R
import de.lordetor.application.LordetorApplication
import de.lordetor.common.Language

// `role` selects which of the app's roles an instance plays: 0 a rendered SVG picture
// (getSVGFromResource, rendered by androidsvg), 1 the language list, others a plain holder.
class SVG {
    @JvmField
    val role: Int

    /**
     * Role 0 stores a Picture and role 1 an ArrayList<Language>; the two-argument constructor
     * stores whatever it is given.
     */
    @JvmField
    var picture: Any? = null

    constructor(id: Int) {
        role = id
        // Only id 1 fills picture; any other id leaves it null.
        when (id) {
            1 -> {
                // Ids 0 to 9 follow list order, so index equals id; names are read through the
                // application instance, which must already exist.
                val list = ArrayList<Language>()
                this.picture = list
                list.add(
                    Language(0, "de", LordetorApplication.getInstance().getString(R.string.german))
                )
                list.add(
                    Language(1, "en", LordetorApplication.getInstance().getString(R.string.english))
                )
                list.add(
                    Language(2, "nl", LordetorApplication.getInstance().getString(R.string.dutch))
                )
                list.add(
                    Language(3, "it", LordetorApplication.getInstance().getString(R.string.italian))
                )
                list.add(
                    Language(4, "es", LordetorApplication.getInstance().getString(R.string.spanish))
                )
                list.add(
                    Language(5, "fr", LordetorApplication.getInstance().getString(R.string.french))
                )
                list.add(
                    Language(6, "pl", LordetorApplication.getInstance().getString(R.string.polish))
                )
                list.add(
                    Language(7, "pt", LordetorApplication.getInstance().getString(R.string.portuguese))
                )
                list.add(
                    Language(8, "tr", LordetorApplication.getInstance().getString(R.string.turkish))
                )
                list.add(
                    Language(9, "ru", LordetorApplication.getInstance().getString(R.string.russian))
                )
            }
        }
    }

    /**
     * Role and payload are not checked against each other.
     */
    constructor(id: Int, picture: Any?) {
        role = id
        this.picture = picture
    }

    /**
     * Throws if picture is null or is not a Picture, as for role 1.
     */
    fun createPictureDrawable(): PictureDrawable {
        return PictureDrawable(picture as Picture)
    }

    companion object {
        @JvmField
        var instance: SVG? = null

        /**
         * Concurrent first calls create only one list, but instance is a public var, so any
         * assignment replaces the shared object.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): SVG {
            if (instance == null) {
                instance = SVG(1)
            }
            return instance!!
        }

        /**
         * Reads the raw SVG resource and renders it into a Picture (role 0), ready for
         * createPictureDrawable.
         */
        @JvmStatic
        fun getSVGFromResource(resources: Resources, resId: Int): SVG {
            // Parse errors propagate; rendering happens once, so every drawable shares this
            // Picture.
            val svg = com.caverock.androidsvg.SVG.getFromResource(resources, resId)
            return SVG(0, svg.renderToPicture())
        }
    }
}

