package lorlara.tresos.rte2.cobjects.values;

/**
 * For readability purposes, structured C values may be rendered in single or
 * multiple line format.
 * 
 * @see ICValue.toString(ComplexValueElementSeparatorStrategy)
 */
public enum ComplexValueElementSeparatorStrategy {
	/**
	 * For constructing new line separated complex structures, with elements
	 * of arrays on separate lines.
	 */
	COMPLEX_NL_ARRAY_NL {
		// Every separator in this style except the one for array braces breaks the line.
		@Override
		public String nextComplexElementSeparator() {
			return "\n";
		}

		@Override
		public String nextArrayElementSeparator() {
			return "\n";
		}

		@Override
		public String curlyBraceComplexSeparator() {
			return "\n";
		}

		@Override
		public String curlyBraceArraySeparator() {
			return "";
		}
	},
	/**
	 * Listing is shorter if arrays are put on a single line.
	 */
	COMPLEX_NL_ARRAY_SAME_LINE {
		@Override
		public String nextComplexElementSeparator() {
			return "\n";
		}

		@Override
		public String nextArrayElementSeparator() {
			return " ";
		}

		@Override
		public String curlyBraceComplexSeparator() {
			return "\n";
		}

		@Override
		public String curlyBraceArraySeparator() {
			return "";
		}
	},
	/**
	 * Backslashes so that it can be rendered in a macro. Backslashes only apply
	 * to multi-line formatted complex values.
	 */
	MACRO_COMPLEX_NL_ARRAY_SAME_LINE {
		@Override
		public String nextComplexElementSeparator() {
			// The backslash before each newline keeps a multi-line initializer inside one macro
			// definition.
			return "\\\n";
		}

		@Override
		public String nextArrayElementSeparator() {
			return " ";
		}

		@Override
		public String curlyBraceComplexSeparator() {
			return "\\\n";
		}

		@Override
		public String curlyBraceArraySeparator() {
			return "";
		}
	};

    /**
     * @return the element separator string
     */
    public abstract String nextComplexElementSeparator();
    /**
     * The array and brace separators return no backslash, so they must stay on one line in macro
     * use.
     */
    public abstract String nextArrayElementSeparator();
    public abstract String curlyBraceComplexSeparator();
    public abstract String curlyBraceArraySeparator();
}
