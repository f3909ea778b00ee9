/*
 * Keeps save data in one RMS record store, opened or created by name in the constructor.
 * readRecord and writeRecord work by record number, and both swallow every exception. A failed
 * read gives an empty array, and a failed write does nothing.
 */
package EvtaVex;

import javax.microedition.rms.RecordStore;

// 存档：一个记录库，按记录号读写
public final class RmsStore {

    private RecordStore store;

    public RmsStore(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
        }
    }

    /**
     * 读出一条记录；没有这条记录时返回空数组，不会返回 null。
     */
    public byte[] readRecord(int id) {
        try {
            byte[] data = store.getRecord(id);
            if (data != null) {
                return data;
            }
        } catch (Exception e) {
        }
        // Also reached when getRecord throws, for example for an id that has no record yet, and
        // when a record holds no data and getRecord returns null.
        return new byte[0];
    }

    /**
     * 写入一条记录；还没有这条记录时新加一条（第一条的记录号是 1）。
     */
    public void writeRecord(int id, byte[] data) {
        try {
            // addRecord gives the new record the store's next ID rather than id. Fresh ids
            // therefore line up only when written in order: 1, then 2, then 3.
            if (store.getNextRecordID() <= id) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(id, data, 0, data.length);
            }
        } catch (Exception e) {
        }
    }
}
