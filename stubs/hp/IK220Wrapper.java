/*
 * Stand-in for the JNI wrapper of the real IK220 counter card. The native methods are bound by
 * the card's bridge library, which IK220Makros.loadDll() loads; this machine has neither the card
 * nor HEIDENHAIN's driver, so loading fails and every call throws UnsatisfiedLinkError.
 */
package hp;

public class IK220Wrapper implements IK220 {

	@Override
	public native boolean IK220Find(long[] addresses);

	@Override
	public native boolean IK220Init(int axis);

	@Override
	public native boolean IK220Reset(int axis);

	@Override
	public native boolean IK220WritePar(int axis, int parNum, int value);

	@Override
	public native boolean IK220Latch(int axis, int latch);

	@Override
	public native boolean IK220Read48(int axis, int latch, double[] data);

	@Override
	public native boolean IK220Led(int axis, int mode);

	@Override
	public native boolean IK220SysLed(int card, int mode);
}
