import javax.microedition.rms.RecordStore;

/**
 * Stores one item of data under a name, each in a record store of its own,
 * so that it lasts across starts
 */
final class SingleItemDB {

	/**
	 * Loads an item
	 * 
	 * @param name
	 * @return the data stored under the name, or null if there is none
	 */
	static byte[] load( String name ) {
		try {
			RecordStore store = RecordStore.openRecordStore( name, false );
			try {
				return store.getRecord( 1 );
			}
			finally {
				store.closeRecordStore();
			}
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Saves an item, replacing the one stored under the name
	 * 
	 * @param name
	 * @param data
	 * @return whether the data was stored
	 */
	static boolean save( String name, byte[] data ) {
		try {
			RecordStore store = RecordStore.openRecordStore( name, true );
			try {
				if ( store.getNumRecords() == 0 ) {
					store.addRecord( data, 0, data.length );
				} else {
					store.setRecord( 1, data, 0, data.length );
				}
			}
			finally {
				store.closeRecordStore();
			}
			return true;
		}
		catch (Exception e) {
			MenuScreen.debug += "Exception saving " + name + ": " + e.toString() + "\n";
			return false;
		}
	}

	/**
	 * Deletes an item
	 * 
	 * @param name
	 */
	static void delete( String name ) {
		try {
			RecordStore.deleteRecordStore( name );
		}
		catch (Exception e) {
			// nothing is stored under the name
		}
	}

} // SingleItemDB
