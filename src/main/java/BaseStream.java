/**
 * Abstract byte holder; ArchiveCodec.toByteArray calls readBytes to get the bytes of any entry
 * that is not already a byte array.
 */
abstract class BaseStream {
	abstract void writeBytes(byte[] data, byte flag);

	abstract byte[] readBytes(byte mode);
}
