/**
 * Abstract source that supplies the packed index through getDirectory and each group's raw bytes
 * through takeEntry.
 */
abstract class ArchiveStore {
	static int savedSyncCounter;

	abstract PackedIndex getDirectory(boolean nullOnly);

	abstract byte[] takeEntry(int index, int flag);
}
