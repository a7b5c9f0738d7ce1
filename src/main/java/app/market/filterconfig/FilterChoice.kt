/*
 * Models the options shown in a filter list as a sealed set of three choice kinds, each with
 * display text and a selection flag. Preset and all choices also carry the wear range they stand
 * for, while customized ones carry none. Equality and hash codes are written by hand over every
 * constructor field. Two choices therefore match only when they are the same kind and agree on
 * text, selection and, where present, range.
 */
package app.market.filterconfig

sealed class FilterChoice {
    abstract val displayText: String
    abstract val selected: Boolean

    /**
     * chosenText and display are mutable yet feed equals and hashCode, so changing them while the
     * object is in a hash set or is a map key gives it a different hash.
     */
    class Predefined(var chosenText: String, var display: String, override val selected: Boolean, val choice: PaintWearRange): FilterChoice() {
        override val displayText: String
            get() = display

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Predefined) return false

            if (chosenText != other.chosenText) return false
            if (display != other.display) return false
            // Selection is part of equality, so the same option selected and unselected are two
            // different values.
            if (selected != other.selected) return false
            if (choice != other.choice) return false

            return true
        }

        override fun hashCode(): Int {
            var result = chosenText.hashCode()
            result = 31 * result + display.hashCode()
            result = 31 * result + selected.hashCode()
            result = 31 * result + choice.hashCode()
            return result
        }

        override fun toString(): String {
            return "Predefined(chosenText=$chosenText, display=$display, selected=$selected, choice=$choice)"
        }
    }

    class Customized(var chosenText: String, var display: String, override val selected: Boolean): FilterChoice() {
        override val displayText: String
            get() = display

        /**
         * A customized choice never equals a preset or all choice, even with the same texts,
         * because of the type check.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Customized) return false

            if (chosenText != other.chosenText) return false
            if (display != other.display) return false
            return selected == other.selected
        }

        override fun hashCode(): Int {
            var result = chosenText.hashCode()
            result = 31 * result + display.hashCode()
            result = 31 * result + selected.hashCode()
            return result
        }

        override fun toString(): String {
            return "Customized(chosenText=$chosenText, display=$display, selected=$selected)"
        }
    }


    class AllChoice(var chosenText: String, var display: String, override val selected: Boolean, val choice: PaintWearRange): FilterChoice() {
        override val displayText: String
            get() = display

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AllChoice) return false

            if (chosenText != other.chosenText) return false
            if (display != other.display) return false
            if (selected != other.selected) return false
            if (choice != other.choice) return false

            return true
        }

        override fun hashCode(): Int {
            var result = chosenText.hashCode()
            result = 31 * result + display.hashCode()
            result = 31 * result + selected.hashCode()
            result = 31 * result + choice.hashCode()
            return result
        }

        override fun toString(): String {
            // Prints as All rather than as the class name.
            return "All(chosenText=$chosenText, display=$display, selected=$selected, choice=$choice)"
        }
    }
}
