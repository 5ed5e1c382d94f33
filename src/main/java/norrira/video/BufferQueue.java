package norrira.video;

/**
 * 字节环形缓冲. One thread appends (the recorder), another reads (the sender), so every
 * method is synchronized. Bytes that do not fit when the queue is full are dropped.
 */
public class BufferQueue {
    private final byte[] mData;
    private int mHead = 0;// 读位置
    private int mCount = 0;// 已存字节数

    public BufferQueue(int capacity) {
        mData = new byte[capacity];
    }

    // 追加, returns the number of bytes stored
    public synchronized int append(byte[] buf, int off, int len) {
        int n = Math.min(len, mData.length - mCount);
        for (int i = 0; i < n; i++) {
            mData[(mHead + mCount + i) % mData.length] = buf[off + i];
        }
        mCount += n;
        return n;
    }

    // 读取, returns the number of bytes read (0 when empty)
    public synchronized int read(byte[] buf, int off, int len) {
        int n = Math.min(len, mCount);
        for (int i = 0; i < n; i++) {
            buf[off + i] = mData[(mHead + i) % mData.length];
        }
        mHead = (mHead + n) % mData.length;
        mCount -= n;
        return n;
    }

    public synchronized int getCount() {
        return mCount;
    }

    public synchronized void clear() {
        mHead = 0;
        mCount = 0;
    }
}
