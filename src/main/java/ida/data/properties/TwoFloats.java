package ida.data.properties;

import java.util.Arrays;

public class TwoFloats extends CombinedIDAProperty {

	private static final long serialVersionUID = 1L;
	
	public TwoFloats() {
		super(getParts());
		// Parts are compared in the order part 0, then part 1.
		setCompareOrder(new int[]{0,1});
	}
	
	/**
	 * @return the array for the parts as in correct order which are:<br>
	 * 1. Float<br>
	 * 2. Float<br>
	 */
	public static Class<?>[] getParts(){
		// Both parts are Float, and the array length fixes the part count at two.
		Class<?>[] c = new Class<?>[2];
		Arrays.fill(c, Float.class);
		return c;
	}
	
}
