/*
 * Decodes video from network streams, local files or a meeting client through native code and
 * paints each frame in an Android view, with optional audio playback, two-way talk and raw-stream
 * recording. init creates the audio track and recorder, the pixel buffer and the bitmap, so it
 * must run before play. play reads the URL scheme and starts worker threads that receive data,
 * split H.264 byte streams at start codes with MergeBuffer, decode into mPixel or a native buffer,
 * and call postInvalidate so that onDraw copies the pixels into mVideoBitmap and then scales and
 * centres it. The threads share instance fields: isQuit is the stop signal the loops check, the
 * running flags tell stopVideo when the threads have ended, and setActualVideoSize reallocates the
 * buffers under the view's lock when the decoder reports a new size. Results reach the caller
 * through the registered IPlayerEventHandler.
 */
package norrira.video;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import norrira.meeting.MeetingClient;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOTC;
import com.tutk.IOTC.IOTCAPIs;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class VideoMiniPlayer extends View implements MiniPlayerInterface{
	//调试信息
	private String TAG = "VideoMiniPlayer";

	// 动态库加载
	static {
		// Runs when the class is first loaded. If any of these libraries is missing, loading the
		// class fails with UnsatisfiedLinkError, and every native method declared below depends on
		// them.
		System.loadLibrary("codec");
		System.loadLibrary("rtmp");
		System.loadLibrary("cellcomvideo");
	}

	/**
	 * Values for playerType in init. PLAYER_FFMPEG hands the whole URL to the native InitPlayer
	 * and Play pair and draws from a natively allocated buffer. Any other value uses the Java
	 * receive threads, which decode into a Java byte array.
	 */
	public static final int PLAYER_PRIVATE = 1;
	public static final int PLAYER_FFMPEG = 2;

	private String mPackageName;// 包名
	private Context mContext;// 上下文

	/**
	 * Chooses MJPEG, RTMP or H.264 handling in the receive threads, and the MJPEG or private form
	 * of heartbeats and audio requests. play sets it from the URL scheme or from the file name.
	 */
	private int mPlayType = TYPE_RTSP;// 播放类型

	// 播放器屏幕宽高
	private int mWidth;// 控件宽
	private int mHeight;// 控件高

	// 标志位
	private boolean isQuit = false;
	
	// 视频编码
	public static final int CODEC_H264 = 0x01;// H264
	/**
	 * Video codec ids passed to InitDecoder and reported by getVideoCodec. CODEC_ID_MEETING is
	 * used as an audio codec value instead: startRecord accepts it so that talk works in a meeting
	 * without a playing stream.
	 */
	public static final int CODEC_MJPEG = 0x02;// MJPEG
	public static final int CODEC_FLV1 = 0x03;// FLV1
	public static final int CODEC_ID_MEETING = 100;

	// 最大宽高
	private static final int MAX_WIDTH = 1280;// 最大宽
	private static final int MAX_HEIGHT = 720;// 最大高

	/**
	 * The decoded frame size that mPixel, mBuffer and mVideoBitmap are allocated for. It starts at
	 * 1280x720, and setActualVideoSize replaces it with the size the decoder reports.
	 */
	private int mFixedVideoWidth = MAX_WIDTH;// 固定视频宽
	private int mFixedVideoHeight = MAX_HEIGHT;// 固定视频高
	/**
	 * The size the frame is shown at. setVideoSize sets it and builds mScaleMatrix from its ratio
	 * to the fixed size, and onDraw skips scaling when both sizes match.
	 */
	private int mVideoWidth;// 视频宽
	private int mVideoHeight;// 视频高

	/**
	 * One-element arrays passed to the native decoders as out parameters, which they fill with the
	 * size of the decoded picture.
	 */
	private int[] mActualVideoWidth = new int[1];// 实际视频宽,C\c++返回值
	private int[] mActualVideoHeight = new int[1];// 实际视频高,C\c++返回值

	/**
	 * An RGB_565 bitmap of the fixed size. onDraw copies mBuffer into it before painting, and
	 * getSnapShot returns this same object.
	 */
	private Bitmap mVideoBitmap;// 视频位图

	/**
	 * Decoder output of two bytes per pixel, matching RGB_565. mBuffer wraps this array except in
	 * PLAYER_FFMPEG mode, where the buffer is native memory instead.
	 */
	private byte[] mPixel;// 像素
	// 像素数据
	private ByteBuffer mBuffer;// 字节缓冲
	/**
	 * Length of the frame-info header exchanged with the AV calls. The product 16 x 128 = 2048 is
	 * also the read size used by the file and HTTP threads.
	 */
	private static final int FRAME_INFO_SIZE = 16;// HEADER长度

	/**
	 * The last four bytes seen by MergeBuffer, kept between calls so that a start code split
	 * across two reads is still found. The starting value has no zero byte, so it cannot equal 1
	 * before four real bytes have been shifted in.
	 */
	private int mStartCodeWindow = 0xf0f0f0f;// NAL起始码检测

	// 事件监听器
	private IPlayerEventHandler mPlayerEventHandler = null;// 事件监听器

	// 播放状态标志
	private boolean mPrivateIsRunning = false;// 私有协议是否运行
	/**
	 * Running flags. Each worker thread sets its flag while it loops and clears it on exit, and
	 * stopVideo polls these flags to wait for shutdown. cancelAudio and stopRecord clear the audio
	 * flags to end those loops.
	 */
	private boolean mRTSPIsRunning = false;// RTSP是否运行
	private boolean mAudioIsPlaying = false;// 音频是否播放
	private boolean mAudioIsRecording = false;// 音频是否录制

	private boolean mVideoIsRecording = false;// 视频是否录制

	/**
	 * Shared by PlayFileThread and PlayHttpThread.
	 */
	private boolean mPlayFileIsRunning = false;// 播放文件是否运行
	/**
	 * Only the file and HTTP threads read this flag. While it is set they idle in steps of 50 ms.
	 */
	private boolean mIsPause = false;// 是否暂停

	/**
	 * Set by the thread that starts decoding and cleared when that thread stops. play(String)
	 * returns ERROR_PLAYING while it is true, and startRecord, requestAudio and cancelAudio need
	 * it set.
	 */
	private boolean mIsPlaying = false;// 是否正在播放

	private AudioTrack mAudioTrack;// 音频播放类
	private AudioRecord mAudioRecord = null;// 音频录制
	/**
	 * Bytes of PCM taken from the record queue for each send. The field is static, so init on any
	 * instance changes it for every instance. The default of 640 bytes is 320 16-bit samples,
	 * which is 40 ms at 8000 Hz.
	 */
	private static int PKG_SIZE = 10 * 64;
	private static final int TYPE_RTSP = 0;// RTSP类型
	private static final int TYPE_PRIVATE = 1;// 私有协议类型
	private static final int TYPE_MJPEG = 2;// MJPEG协议类型
	private static final int TYPE_RTMP = 3;//RTMP协议类型
	/**
	 * Read buffer for AudioRecord, sized in _init to the recorder's minimum buffer.
	 */
	protected byte[] m_in_bytes;// 进入字节
	/**
	 * ERROR_INIT goes to playerError when every RTSP init attempt fails. ERROR_PLAYING is returned
	 * by play while a stream is already playing, and also when the URL has no scheme.
	 */
	public static final int ERROR_INIT = -1;//错误初始化 
	public static final int ERROR_PLAYING = -1000;//正在播放错误

	private int m_out_buf_size;// 输出缓冲的大小
	private int m_in_buf_size;// 进入缓冲的大小

	/**
	 * Kept so that playAgain and resume can restart the same stream after a stop.
	 */
	private String mCurrentUrl;// 当前播放的URL
	private String mUser;// 用户名
	private String mPassword;// 密码
	private String mProtocol;// 协议
	private String mIp;// IP
	private String mURL;// URL
	/**
	 * Taken from URI.getPort, which gives -1 when the URL has no port.
	 */
	private int mPort;// 端口号

	private FileOutputStream mFileOutput;// 文件输出流

	// 文件路径
	private String mFileName = null;// 文件名

	private int mPlayerType = PLAYER_PRIVATE;// 播放器类型
	/**
	 * A value of -1 means no AV session. play(url, avIndex) uses a session opened elsewhere, and
	 * otherwise initAVAPI opens one. mSpeakerIndex holds the avServStart channel used for talk
	 * audio and is -1 while not talking.
	 */
	private int mAvIndex = -1;// AV_INDEX
	private int mSpeakerIndex = -1;// SpeakerINDEX
	private int mSid = -1;// SID
	/**
	 * Codec used for talk. It selects the encoder in SendRecordThread and the header codec in
	 * SendSpeakerData. Linear PCM is sent without encoding.
	 */
	private int mAudioCodec = CODEC_ID_LINEAR_PCM;// 音频编码

	/**
	 * True when this player opened the AV session and must close it. It decides whether
	 * deinitAVAPI or AVAPIVideoThread sends the stopped event, and whether the video stop control
	 * is sent.
	 */
	private boolean isSelfAvApi = true;// 自己的AVAPI

	/**
	 * Count of AV audio and video bytes received since play, reported by queryFlow for avapi URLs.
	 */
	private int mAVAPIFlow = 0;// AVAPI流量

	private int mVideoCodec = -1;// 视频编码
	private String mUID;// UID

	private String destination;//目的

	// 音频编码
	public static final int CODEC_ID_LINEAR_PCM =0x00;
	public static final int CODEC_ID_ADPCM_IMA_WS =0x01;
	public static final int CODEC_ID_ADPCM_G726 =0x02;
	public static final int CODEC_ID_PCM_ALAW =0x03;
	

	/**
	 * audioQueue carries recorded PCM from AudioRecordThread to SendRecordThread. videoQueue
	 * receives whole frames from AVAPIBufferThread.
	 */
	BufferQueue audioQueue = null;
	BufferQueue videoQueue = null;
	Matrix mScaleMatrix = null;
	
	private MeetingClient meetingClient = null;
	
	/**
	 * Holds the scaled frame from the last draw. onDraw recycles it at the start of the next draw
	 * unless isSpecial is set, because in that mode oldBitmap may refer to it for a redraw.
	 */
	Bitmap resizeBmp = null;
	Bitmap resizeBmpRecycle = null;
	Bitmap videoBitmapRecycle = null;
	Bitmap oldBitmap = null;
	boolean isSpecial = false;
	
	long lasttime = 0;

	/**
	 * Set when the remote side closes the session, times out or makes it unusable, so that
	 * AVAPIVideoThread reports a network error on exit.
	 */
	boolean isAVAPIBroken = false;

	public VideoMiniPlayer(Context context) {
		super(context);
		mContext = context;
	}

	public VideoMiniPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Takes the size from both specs whatever their mode, so the view uses all the space the
	 * parent offers. onDraw centres frames in mWidth x mHeight.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(mWidth, mHeight);
	};

	/**
	 * Creates a mono streaming AudioTrack and a mono microphone AudioRecord, each with its minimum
	 * buffer for the given rate and encoding; in_buf_sel is the AudioFormat encoding. The default
	 * init passes 8000 Hz and 16-bit PCM. The recorder is started only later, by
	 * AudioRecordThread.
	 */
	private void _init(Context context, int samp_rate, int in_buf_sel,
			int pkg_size) {
		mPackageName = context.getPackageName();

		// 初始化播放
		m_out_buf_size = AudioTrack.getMinBufferSize(samp_rate,
				AudioFormat.CHANNEL_OUT_MONO, in_buf_sel);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samp_rate,
				AudioFormat.CHANNEL_OUT_MONO, in_buf_sel,
				m_out_buf_size, AudioTrack.MODE_STREAM);

		m_in_buf_size = AudioRecord.getMinBufferSize(
				samp_rate,
				AudioFormat.CHANNEL_IN_MONO,
				in_buf_sel);// 获取最小的缓冲区大小
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				samp_rate, AudioFormat.CHANNEL_IN_MONO, in_buf_sel,
				m_in_buf_size);
		m_in_bytes = new byte[m_in_buf_size];

		PKG_SIZE = pkg_size;/* 一个包的大小 */
	}
	//求ARGB平均值
	int[] averageARGB(Bitmap bm) {

		// Sums each channel over every pixel, then divides by the pixel count with integer
		// division and returns {A, R, G, B}. At 1280x720 the largest channel sum is 921600 x 255 =
		// 235008000, which is within int range.
		int w = bm.getWidth();//宽度w
		int h = bm.getHeight();//高度h

		int pixelCount = w * h;// 算术合计
		int A = 0;// 透明度
		int R = 0;// 红色
		int G = 0;// 绿色
		int B = 0;// 蓝色

		for (int i = 0; i < w; i++)// 宽循环
			for (int j = 0; j < h; j++)// 高循环
			{

				// getPixel returns packed ARGB, and shifting then masking with 0xFF takes out one
				// 8-bit channel. For example, 0xFF336699 gives A 255, R 0x33, G 0x66 and B 0x99.
				int pixelValue = bm.getPixel(i, j);// 获取该位置的像素的十进制值
				// 分别取出A R G B 并累加
				A += 0xFF & (pixelValue >> 24);
				R += 0xFF & (pixelValue >> 16);
				G += 0xFF & (pixelValue >> 8);
				B += 0xFF & (pixelValue);

			}

		int[] average = { A / pixelCount, R / pixelCount, G / pixelCount, B
				/ pixelCount };
		// 返回A R G B的平均值
		return average;
	}
//是否有水印
	boolean isWater(final Bitmap currentBitmap, final Bitmap oldBitmap)
	{
		//比较右下角相隔两行的像素
		int width = currentBitmap.getWidth();
		int height = currentBitmap.getHeight();
		int pixelCount = width * height;// 算术合计
		// Only tested while playing. It counts the pixels of the bottom-right square that are
		// non-zero and equal to the pixel two rows lower. More than 1500 such pixels out of 48 x
		// 48 = 2304 counts as a match.
		if(mIsPlaying)
		{
			// The square runs from width-50 to width-3 and from height-50 to height-3. The lowest
			// row compared is then height-3+2 = height-1, so every read stays inside the bitmap.
			int beginx = width - 50;
			int endx = width - 2;
			int beginy =  height - 50;
			int endy = height - 2;
			int total = 0;
			for (int i = beginx; i < endx; i++)// 宽循环
			{
				for (int j = beginy; j < endy; j++)// 高循环
				{
					
					final int pixel = currentBitmap.getPixel(i, j);// 获取该位置的像素的十进制值
					final int pixelBelow = currentBitmap.getPixel(i, j+2);
					if (pixel == pixelBelow && (pixel != 0) && (pixelBelow != 0)) {

						total++;
					}
				
				}
			}
			if (total > 1500) {
				
				return true;
			}
		}
		return false;
	}
	/**
	 * Synchronized with setActualVideoSize, getBuffer and displayBuffer, so the buffer and bitmap
	 * cannot be replaced while a copy is in progress. Nothing is drawn until init has created
	 * both.
	 */
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			if (mVideoBitmap == null || mBuffer == null) {
				return;
			}
			
			if (null != resizeBmp && !isSpecial) {
				resizeBmp.recycle();
				resizeBmp = null;
			} 

			// copyPixelsFromBuffer advances the buffer position. Without the rewind, the next copy
			// would begin past the end of the data.
			mBuffer.rewind();
			mVideoBitmap.copyPixelsFromBuffer(mBuffer);

			// When the display size equals the decoded size, the bitmap is drawn as it is;
			// otherwise scaleVideo makes a scaled copy. Centring example: a 1280x720 frame in a
			// 1080x1920 view gives x = (1080-1280)/2 = -100 and y = 600, so the frame is cropped
			// evenly on both sides.
			if (mVideoWidth == mFixedVideoWidth
					&& mVideoHeight == mFixedVideoHeight) {

				int x = (mWidth - mVideoBitmap.getWidth()) / 2;
				int y = (mHeight - mVideoBitmap.getHeight()) / 2;
				if (isSpecial) {
					int[] averageArgb = averageARGB(mVideoBitmap);
					// In isSpecial mode, a frame whose average R, G and B all lie in 120..134 (a
					// near-uniform grey), or in which isWater finds the pattern, is not drawn. The
					// last accepted frame is drawn again in its place.
					if ((!((averageArgb[1] >= 120) && (averageArgb[1] <= 134)
							&& (averageArgb[2] >= 120) && (averageArgb[2] <= 134)
							&& (averageArgb[3] >= 120) && (averageArgb[3] <= 134)))&& !isWater(mVideoBitmap, oldBitmap)) {
						canvas.drawBitmap(mVideoBitmap, x, y, null);
						
						oldBitmap = mVideoBitmap;
					} else {
						if (null != oldBitmap) {
							canvas.drawBitmap(oldBitmap, x, y, null);
						}
					}

				} else {
					canvas.drawBitmap(mVideoBitmap, x, y, null);
				}
			} else {
				
				// A new scaled bitmap is created on each draw in this path, and the next draw
				// recycles it.
				resizeBmp = scaleVideo();
				int x = (mWidth - resizeBmp.getWidth()) / 2;
				int y = (mHeight - resizeBmp.getHeight()) / 2;
				if (isSpecial) {

					int[] averageArgb = averageARGB(mVideoBitmap);
					if ((!((averageArgb[1] >= 120) && (averageArgb[1] <= 134)
							&& (averageArgb[2] >= 120) && (averageArgb[2] <= 134)
							&& (averageArgb[3] >= 120) && (averageArgb[3] <= 134))) && !isWater(mVideoBitmap, oldBitmap)) {
						canvas.drawBitmap(resizeBmp, x, y, null);
						oldBitmap = resizeBmp;
						
					} else {
						if (null != oldBitmap) {
							canvas.drawBitmap(oldBitmap, x, y, null);
						}
					}

				} else {
					canvas.drawBitmap(resizeBmp, x, y, null);
				}
			}

		} catch (Exception e) {
			// An exception during a draw is printed and that frame is skipped, so the view keeps
			// working.
			e.printStackTrace();
		} 
	}

	/**
	 * Applies mScaleMatrix with filtering. With a scale of 0.5 on both axes, a 1280x720 frame
	 * becomes 640x360.
	 */
	private Bitmap scaleVideo() {
		return Bitmap.createBitmap(mVideoBitmap, 0, 0, mVideoBitmap.getWidth(),
				mVideoBitmap.getHeight(), mScaleMatrix, true);
	}

	// 拷贝数据直到遇到起始码00 00 00 01或NalBuf已满,返回拷贝的字节数
	private int MergeBuffer(byte[] NalBuf, int NalBufUsed, byte[] SockBuf,
			int SockBufUsed, int SockRemain) {
		// Copies the smaller of the bytes left in SockBuf and the free room in NalBuf, stopping
		// right after the byte that completes 00 00 00 01. Callers tell a full buffer from a found
		// start code by testing mStartCodeWindow == 1. Example: input 41 00 00 00 01 65 with room
		// for 10 bytes copies five bytes and returns 5.
		int i = 0;
		byte Temp;

		int room = NalBuf.length - NalBufUsed;
		int count = SockRemain < room ? SockRemain : room;

		for (i = 0; i < count; i++) {
			Temp = NalBuf[i + NalBufUsed] = SockBuf[i + SockBufUsed];

			// mStartCodeWindow holds the last four bytes copied. A negative byte sign-extends when ORed in,
			// but four more shifts push those bits out, so only the last four bytes count.
			mStartCodeWindow <<= 8;
			mStartCodeWindow |= Temp;

			if (mStartCodeWindow == 1) {
				// Counts the 01 byte just copied, so the returned length includes the whole start
				// code.
				i++;
				break;
			}
		}

		return i;
	}

	private synchronized void setActualVideoSize(int width, int height) {
		// The handler is notified on every call. Buffers are reallocated only when the size really
		// changes, under the lock that onDraw holds while it copies from them.
		eventFixedSize(width, height);
		// Example: a 640x480 stream needs 640 x 480 x 2 = 614400 bytes, two for each RGB_565
		// pixel.
		if (width != mFixedVideoWidth || height != mFixedVideoHeight) {
			mFixedVideoWidth = width;
			mFixedVideoHeight = height;

			mPixel = null;
			try {
				if (mPlayerType != PLAYER_FFMPEG) {
					mBuffer = null;
					mPixel = null;
					mPixel = new byte[mFixedVideoWidth * mFixedVideoHeight * 2];
					for (int i = 0; i < mPixel.length; i++) {
						mPixel[i] = 0;
					}
					mBuffer = ByteBuffer.wrap(mPixel);
				} else {
					// The old native buffer is freed before a new one is allocated, since it is
					// not Java heap memory.
					if (mBuffer != null) {
						freeNativeBuffer(mBuffer);
						mBuffer = null;
					}
					mBuffer = allocNativeBuffer(mFixedVideoWidth
							* mFixedVideoHeight * 2);
				}

				mVideoBitmap = null;
				mVideoBitmap = Bitmap.createBitmap(mFixedVideoWidth,
						mFixedVideoHeight, Bitmap.Config.RGB_565);

				// setVideoSize recomputes the scale matrix against the new fixed size while
				// keeping the display size. ResetDecoder gives the native decoder the new output
				// size.
				setVideoSize(mVideoWidth, mVideoHeight);
				ResetDecoder(mFixedVideoWidth, mFixedVideoHeight);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on a helper thread started by play for an avapi URL. The steps run in this order:
	 * initialize IOTC, initialize AV, connect by UID to get the session id, log in with user and
	 * password, send the start-video control, and only then start AVAPIVideoThread. Any failure
	 * after the login step closes everything through deinitAVAPI, which also reports the stop. The
	 * return value goes unused by that helper thread.
	 */
	private int initAVAPI() {
		Log.i(TAG, "Initial AVAPI...");
		int ret;

		ret = IOTCAPIs.IOTC_Initialize(0, "m1.iotcplatform.com",
				"m2.iotcplatform.com", "m4.iotcplatform.com",
				"m5.iotcplatform.com");
		Log.i(TAG, "IOTC_Initialize() ret = " + ret);
		if (ret != 0) {
			Log.e(TAG, "IOTCAPIs_Device exit...!!");
			return ret;
		}

		AVAPIs.avInitialize(3);
		mSid = IOTCAPIs.IOTC_Connect_ByUID(mUID);
		long[] serviceType = new long[1];
		mAvIndex = AVAPIs.avClientStart(mSid, mUser, mPassword, 10, // 消息接收时间
				serviceType, 0);
		if (mAvIndex < 0) {
			Log.e(TAG, "avClientStart failed[" + mAvIndex + "]");
			deinitAVAPI();
			return -1;
		} else {
			if (startIpcamVideoStream()) {
				new Thread(new AVAPIVideoThread(), "Video Thread").start();

				return mAvIndex;
			} else {
				deinitAVAPI();
				return -1;
			}
		}
	}

	/**
	 * Closes the client, the session, the AV module and the IOTC module, in reverse order of
	 * initAVAPI. It then reports the stop and clears mIsPlaying; for sessions this player opened,
	 * this is where the stopped event comes from.
	 */
	private void deinitAVAPI() {
		AVAPIs.avClientStop(mAvIndex);
		mAvIndex = -1;
		Log.i(TAG, "avClientStop OK\n");

		IOTCAPIs.IOTC_Session_Close(mSid);
		Log.i(TAG, "IOTC_Session_Close OK\n");

		AVAPIs.avDeInitialize();
		IOTCAPIs.IOTC_DeInitialize();
		Log.i(TAG, "StreamClient exit...\n");

		eventStopped();
		mIsPlaying= false;
	}
//开始ipcam视频流
	private boolean startIpcamVideoStream() {
		// Needs a valid mAvIndex. It sends an 8-byte zeroed control message and returns true only
		// when the send reports no error. The three methods below follow the same pattern with
		// other control types.
		if (mAvIndex >= 0) {
			int ret;
			byte[] buf = new byte[8];

			ret = AVAPIs
					.avSendIOCtrl(mAvIndex, 0x01FF, // IOTYPE_USER_IPCAM_START
							buf, buf.length);
			if (ret < 0) {
				Log.e(TAG, "startIpcamVideoStream() - "
								+ "IOTYPE_USER_IPCAM_START failed[" + ret + "]");
			} else {
				Log.i(TAG,"start_ipcam_stream_video succeed");
				return true;
			}
		}
		return false;
	}
//开始ipcam音频流
	private boolean startIpcamAudioStream() {
		if (mAvIndex >= 0) {
			int ret;
			byte[] buf = new byte[8];

			ret = AVAPIs.avSendIOCtrl(mAvIndex,
					0x0300, buf, buf.length); // IOTYPE_USER_IPCAM_AUDIOSTART
			if (ret < 0) {
				Log.e(TAG, "startIpcamAudioStream() - "
						+ "IOTYPE_USER_IPCAM_AUDIOSTART failed[" + ret + "]");
			} else {
				return true;
			}
		}
		return false;
	}
//停止ipcam视频流
	private boolean stopIpcamVideoStream() {
		if (mAvIndex >= 0) {
			int ret;
			byte[] buf = new byte[8];

			ret = AVAPIs.avSendIOCtrl(mAvIndex,
					0x02FF, buf, buf.length); // IOTYPE_USER_IPCAM_STOP
			if (ret < 0) {
				Log.e(TAG, "stopIpcamVideoStream() - " + "IOTYPE_USER_IPCAM_STOP failed[" + ret + "]");
			} else {
				return true;
			}
		}
		return false;
	}
//停止ipcam音频流
	private boolean stopIpcamAudioStream() {
		if (mAvIndex >= 0) {
			int ret;
			byte[] buf = new byte[8];

			ret = AVAPIs.avSendIOCtrl(mAvIndex,
					0x0301, buf, buf.length); // IOTYPE_USER_IPCAM_AUDIOSTOP
			if (ret < 0) {
				Log.e(TAG, "stopIpcamAudioStream() - " + "IOTYPE_USER_IPCAM_AUDIOSTOP failed[" + ret + "]");
			} else {
				return true;
			}
		}
		return false;
	}
//开始对讲
	int StartSpeaker() {
		// Sends two control messages in order: speaker start, then the stream-support request,
		// each with a 4-byte payload from parseContent(1). A failure of either gives -1, and
		// success of both gives 0.
		int ret = -1;

		// Start sending speaker control
		ret = AVAPIs.avSendIOCtrl(
				mAvIndex,
				0x0350, // IOTYPE_USER_IPCAM_SPEAKERSTART
				AVIOTC.SMsgAVIoctrlAVStream.parseContent(1), 4);
		if (ret < 0) {
			Log.i(TAG, "start_ipcam_stream failed: " + ret);
			ret = -1;
		} else {
			Log.i(TAG, "IOTYPE_USER_IPCAM_SPEAKERSTART OK\n");
			// Request server side stream version and target chanel
			ret = AVAPIs.avSendIOCtrl(mAvIndex,
					0x0328, // IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ
					AVIOTC.SMsgAVIoctrlAVStream.parseContent(1), 4);
			if (ret < 0) {
				Log.i(TAG, "start_ipcam_stream failed: " + ret);
				ret = -1;
			} else {
				Log.i(TAG, "IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ OK\n");
				ret = 0;
			}
		}
		return ret;
	}
//结束对讲
	int StopSpeaker() {
		int ret = -1;

		// Stop sending speaker control
		ret = AVAPIs.avSendIOCtrl(mAvIndex,
				0x0351, new byte[4], 4); // IOTYPE_USER_IPCAM_SPEAKERSTOP
		if (ret < 0) {
			Log.i(TAG, "stop_ipcam_stream failed: " + ret);
			ret = -1;
		} else {
			Log.i(TAG, "IOTYPE_USER_IPCAM_SPEAKERSTOP OK\n");
			ret = 0;
		}

		return ret;
	}
//启动服务器
	int StartServer() {
		// Opens an AV server on the same session to carry talk audio. A non-negative result is the
		// channel index that startRecord keeps in mSpeakerIndex.
		int ret = AVAPIs.avServStart(mSid, null, null, 10, 0, 1);
		if (ret < 0) {
			Log.i(TAG, "avServStart failed: " + ret);
			ret = -1;
		} else {
			Log.i(TAG, "[thread_Speaker] Starting avIndex: " + ret);
		}
		return ret;
	}
//停止服务器
	int StopServer() {
		// Stops the server opened by StartServer and always reports 0.
		AVAPIs.avServStop(mSpeakerIndex);
		return 0;
	}
//发送对讲数据
	int SendSpeakerData(byte[] buf, int size) {
		// Maps mAudioCodec to the codec id placed in the 16-byte frame header; linear PCM and any
		// unknown value take the default. The result is 0 on success and -1 on any send error.
		int ret = -1;
		short codec = 0;
		if (mAudioCodec == CODEC_ID_ADPCM_IMA_WS) {
			codec = 0x008b;
		} else if (mAudioCodec == CODEC_ID_ADPCM_G726) {
			codec = 0x008f;
		} else if (mAudioCodec == CODEC_ID_PCM_ALAW) {
			codec = 0x008a;
		}
		else
		{
			codec = 0x008c;//默认
		}
		byte[] frameInfo = AVIOTC.SFrameInfo.parseContent(codec,
				(byte) 0x02, (byte) 0, (byte) 0, 0);
		ret = AVAPIs.avSendAudioData(mSpeakerIndex, buf, size, frameInfo,
				FRAME_INFO_SIZE);
		if (ret < 0) {
			ret = -1;
		} else {
			ret = 0;
		}

		return ret;
	}
//事件:播放
	private void eventPlaying() {
		// Each event helper does nothing when no handler is registered. The handler runs on
		// whichever worker thread raises the event.
		if (mPlayerEventHandler != null) {
			mPlayerEventHandler.playerPlaying();
		}
	}
//事件停止
	private void eventStopped() {
		if (mPlayerEventHandler != null) {
			mPlayerEventHandler.playerStopped();
		}
	}
//事件网络错误
	private void eventNetworkError() {
		if (mPlayerEventHandler != null) {
			mPlayerEventHandler.playerNetworkError();
		}
	}
//事件固定的大小
	private void eventFixedSize(int width, int height) {
		if (mPlayerEventHandler != null) {
			mPlayerEventHandler.playerFixedSize(width, height);
		}
	}
//事件错误
	private void eventError(int error) {
		if (mPlayerEventHandler != null) {
			mPlayerEventHandler.playerError(error);
		}
	}
//保存文件
	private int saveFile(byte[] buf, int size) throws IOException {
		// Writes to the stream opened by startRecordVideo. Only FileNotFoundException gives -1;
		// other IOExceptions go to the caller, and the receive threads drop them.
		int ret = 0;
		try {
			mFileOutput.write(buf, 0, size);
		} catch (FileNotFoundException e) {
			ret = -1;
			e.printStackTrace();
		}
		return ret;
	}

	private int ffmpegplay(String url) {
		// Only stores the trimmed URL and starts PlayerThread. A return of 0 does not mean
		// playback has started; that outcome arrives later through events.
		mURL = url.trim();

		new PlayerThread().start();

		return 0;
	}

	// 初始化播放器
	public void init(int width, int height, int playerType) {
		// Defaults: 8000 Hz, 16-bit PCM and talk packages of 640 bytes.
		init(width, height, playerType, 8000, AudioFormat.ENCODING_PCM_16BIT,
				10 * 64);
	}
//初始化
	public void init(int width, int height, int playerType, int samp_rate,
			int in_buf_sel, int pkg_size) {
		// Resets the fixed size to 1280x720 each time, so the first buffers are sized for that
		// until the decoder reports the real size.
		setFocusable(true);

		mPlayerType = playerType;

		mFixedVideoWidth = MAX_WIDTH;
		mFixedVideoHeight = MAX_HEIGHT;

		_init(mContext, samp_rate, in_buf_sel, pkg_size);

		// Runs after the fixed size is set, so the scale ratio is measured against 1280x720. For
		// example, init(640, 360) gives a scale of 0.5 on both axes.
		setVideoSize(width, height);

		if (mPlayerType != PLAYER_FFMPEG) {
			// 1280 x 720 x 2 = 1843200 bytes, all set to zero, so a draw before the first frame
			// shows black.
			mPixel = new byte[mFixedVideoWidth * mFixedVideoHeight * 2];
			for (int i = 0; i < mPixel.length; i++) {
				mPixel[i] = 0;
			}
			mBuffer = ByteBuffer.wrap(mPixel);
		} else {
			if (mBuffer != null) {
				freeNativeBuffer(mBuffer);
				mBuffer = null;
			}
			mBuffer = allocNativeBuffer(mFixedVideoWidth * mFixedVideoHeight
					* 2);
		}
		mVideoBitmap = Bitmap.createBitmap(mFixedVideoWidth, mFixedVideoHeight,
				Bitmap.Config.RGB_565);
	}
//初始化
	public void init(int width, int height) {
		init(width, height, PLAYER_PRIVATE);
	}
	//设置视频大小
	public void setVideoSize(int width, int height) {
		// Builds a new matrix from the ratio of display size to decoded size on each axis; for
		// example, 960x540 against 1280x720 gives 0.75 and 0.75. setActualVideoSize calls it again
		// whenever the decoded size changes.
		mVideoWidth = width;
		mVideoHeight = height;

		mScaleMatrix = null;
		mScaleMatrix = new Matrix();
		float wr = (float) mVideoWidth / mFixedVideoWidth;
		float hr = (float) mVideoHeight / mFixedVideoHeight;
		mScaleMatrix.postScale(wr, hr);
	}
//指定avIndex和sid播放
	public int play(String url, int avIndex, int sid) {
		// A non-negative avIndex makes an avapi play skip initAVAPI, and closing that session is
		// then left to whoever opened it.
		mAvIndex = avIndex;
		mSid = sid;
		return play(url);
	}
//播放
	public int play(String url, int avIndex) {
		mAvIndex = avIndex;
		return play(url);
	}

	public int play(MeetingClient client)
	{
		// Starts an audio thread and a video thread that both read from the client, and sets the
		// protocol to meeting so that talk goes through the client. Returns -1 only when the
		// client is null.
		if(null == client)
		{	
				return -1;
		}
		mProtocol = "meeting";	
		isQuit = false;
		meetingClient = client;
        new ConfAudioThread().start();
        new ConfVideoThread().start();
		return 0;
	}
	//播放
	public int play(String urlstr) {
		// Chooses a path by URL scheme. private, mjpeg and buffer need user:password and a host
		// that resolves; file, http, httprtsp, avapi, rtmp and conf each have their own path; any
		// other scheme, rtsp included, goes to RTSPInitThread. A return of 0 means a thread was
		// started, not that video plays.
		if (mPlayerType == PLAYER_FFMPEG) {
			return ffmpegplay(urlstr);
		} else {
			if (mIsPlaying)// 播放中返回-1000
				return ERROR_PLAYING;
			mCurrentUrl = urlstr.trim();

			lasttime = 0;

			URI uri;
			String userinfo;

			try {
				uri = new URI(mCurrentUrl);

				// Cleared before any thread starts, because a true left over from stopVideo would
				// end the new threads at once.
				isQuit = false;

				mProtocol = uri.getScheme();
				if (mProtocol == null) {
					return ERROR_PLAYING;
				}
				if (mProtocol.equals("private")
						|| mProtocol.equals("mjpeg")
						|| mProtocol.equals("buffer")) {
					userinfo = uri.getUserInfo();
					
					String hostname = uri.getHost();
					String ip = "";
					try {
						// Resolves the host on the calling thread, so a slow lookup blocks play. A
						// failed lookup returns -1 and sets isQuit.
						ip = InetAddress.getByName(hostname).getHostAddress();
					} catch (UnknownHostException e) {
						e.printStackTrace();
						isQuit = true;
						
						return -1;
					}
					mIp = "";
					mIp = ip;
					
					mPort = 0;
					mPort = uri.getPort();
					
					mUser = "";
					// The URL must carry user info with a ':' between user and password. Without
					// user info, or without the ':', the play fails.
					if (userinfo == null || userinfo.indexOf(':') < 0) {
						isQuit = true;
						return -1;
					}
					// Splits at the first ':' only. For example, "cam:a:b" gives user "cam" and
					// password "a:b".
					mUser = userinfo.substring(0, userinfo.indexOf(':'));
					mPassword = "";
					mPassword = userinfo.substring(userinfo.indexOf(':') + 1);
					if (mProtocol.equals("mjpeg")) {
						mPlayType = TYPE_MJPEG;
					} else {
						mPlayType = TYPE_PRIVATE;
					}

					// The buffer scheme skips the login and retries of ReceiveThread and starts
					// decoding at once. The other two schemes log in through ReceiveThread first.
					if (mProtocol.equals("buffer")) {
						new PrivateThread().start();
					} else {
						new ReceiveThread().start();
					}
				} else if(mProtocol.equals("conf"))
				{
					 new ConfAudioThread().start();
				}
				else if (mProtocol.equals("file")) {
					// For a file, the path picks the decoder: a name containing ".mjpeg" is
					// decoded as MJPEG, and any other name as H.264.
					mFileName = uri.getPath();
					
					if (mFileName.contains(".mjpeg")) {
						mPlayType = TYPE_MJPEG;
					} else {
						mPlayType = TYPE_PRIVATE;
					}
					new PlayFileThread().start();
				} else if (mProtocol.equals("http")) {
					mURL = mCurrentUrl;
					
					new PlayHttpThread().start();
				} else if (mProtocol.equals("httprtsp")) {
					mURL = mCurrentUrl.substring(4, mCurrentUrl.length());
					
					mPort = 0;
					mPort = uri.getPort();
					
					new RTSPInitThread().start();
				} else if (mProtocol.equals("avapi")) {
					mAVAPIFlow = 0;
					userinfo = uri.getUserInfo(); // userinfo = user:password
					mUID = "";
					mUID = uri.getHost(); // mUID = uid
					
					mUser = "";
					if (userinfo == null || userinfo.indexOf(':') < 0) {
						isQuit = true;
						return -1;
					}
					mUser = userinfo.substring(0, userinfo.indexOf(':'));
					mPassword = "";
					mPassword = userinfo.substring(userinfo.indexOf(':') + 1);
					mPlayType = TYPE_PRIVATE;
					if (mAvIndex < 0) // 需要本身负责AVAPI初始化
					{
						isSelfAvApi = true;
						new Thread() {
							public void run() {
								initAVAPI();
							}
						}.start();
					} else // 不需要本身负责AVAPI初始化
					{
						isSelfAvApi = false;
						new Thread(new AVAPIVideoThread(), "Video Thread")
								.start();
					}
				} else if (mProtocol.equals("rtmp")) {
					// RTMPPlay runs on its own thread beside PrivateThread. In RTMP mode,
					// PrivateThread passes the first video packet to InitPlayer and decodes with
					// DecoderNal2.
					mURL = mCurrentUrl;
					mPort = 0;
					mPlayType = TYPE_RTMP;

		            Thread thread = new Thread() {
		                public void run() {
		                    RTMPPlay(mURL);
		                }
		            };
		            thread.start();

					
					new PrivateThread().start();
				} else {
					mURL = mCurrentUrl;

					mPort = 0;

					new RTSPInitThread().start();
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
				isQuit = true;
				return -1;
			}

			return 0;
		}
	}
//停止视频
	public void stopVideo() {
		// Acts only once per play, because it sets isQuit first. It then waits at most 10 x 100 ms
		// = 1 s for the worker threads to clear their flags and returns even if they have not. For
		// a session this player opened, the wait and deinitAVAPI run on a helper thread so the
		// caller is not blocked.
		if (mPlayerType == PLAYER_FFMPEG) {
			Stop();
		} else {
			if (!isQuit) {
				isQuit = true;
				if (mProtocol.equals("private")) {
					int i = 0;
					while (mPrivateIsRunning && i < 10) {
						try {
							Thread.sleep(100);
							i++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else if (mProtocol.equals("avapi")) { // AVAPI
					mAVAPIFlow = 0;
					AVAPIs.avClientCleanBuf(mAvIndex);
					if (isSelfAvApi) {
						new Thread() {
							public void run() {
								// The video and audio threads send their stream stops first.
								int i = 0;
								while ((mPrivateIsRunning || mAudioIsPlaying) && i < 10) {
									try {
										Thread.sleep(100);
										i++;
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								deinitAVAPI();
							}
						}.start();
					}
				} else {
					int i = 0;
					while ((mRTSPIsRunning || mPrivateIsRunning || mPlayFileIsRunning) && i < 10) {
						try {
							Thread.sleep(100);
							i++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Cleared so that a later avapi play sets up its own session again, unless the
				// caller passes a new index. deinitAVAPI clears the index of a session this
				// player opened once it has closed it.
				if (!mProtocol.equals("avapi") || !isSelfAvApi) {
					mAvIndex = -1;
				}
			}
		}
	}
//恢复
	public void resume() {
		// File playback resumes by clearing the pause flag. Other sources were stopped by pause,
		// so playAgain plays mCurrentUrl again when isQuit is set.
		if (mProtocol.equals("file")) {
			mIsPause = false;
		} else {
			playAgain();
		}
	}
//暂停
	public void pause() {
		// Only local file playback pauses in place; any other source, HTTP included, is stopped.
		if (mProtocol.equals("file")) {
			mIsPause = true;
		} else {
			stopVideo();
		}
	}
//重新播放
	public void playAgain() {
		if (isQuit) {
			play(mCurrentUrl);
		}
	}
//是否是在播放
	public boolean isPlaying() {
		return mIsPlaying;
	}
//开始录制视频
	public int startRecordVideo(String pathname, String fileName) {
		// The path is joined by plain concatenation, so pathname needs a trailing separator, as in
		// "/sdcard/rec/" + "a.h264". An existing file of that name is deleted first, so append
		// mode starts from an empty file. While the flag is set, the receive threads write each
		// raw packet through saveFile.
		int ret = 0;

		File dir = new File(pathname);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(pathname + fileName);

		// delete the file before save
		if (file.exists())
			file.delete();

		try {
			mFileOutput = new FileOutputStream(file, true);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			ret = -1;
		}

		if (ret == 0)
			mVideoIsRecording = true;

		return ret;
	}
//停止录制视频
	public int stopRecordVideo() {
		// The flag is cleared before the stream is closed, so the receive threads stop calling
		// saveFile.
		mVideoIsRecording = false;

		try {
			mFileOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public int startRecord(int currentCodec)
	{
		// CODEC_ID_MEETING allows talking without a playing stream and switches the protocol to
		// meeting. The value becomes the audio codec, which startRecord() and stopRecord() check.
		if (!mIsPlaying && currentCodec != CODEC_ID_MEETING) {
			return -1;
		}
		if(currentCodec == CODEC_ID_MEETING)
		{
			mProtocol = "meeting";
			mAudioCodec = currentCodec;
		}
		else
		{
			mAudioCodec = currentCodec;
		}
		return startRecord();
	}
	//开始录音
	public int startRecord() {
		// Asks the remote side for talk first, and starts AudioRecordThread only when that request
		// gives ret >= 0. For avapi, the speaker is started, then the server; if the server fails,
		// the speaker start is undone and the negative index returned.
		int ret = 0;

		if (!mIsPlaying && mAudioCodec != CODEC_ID_MEETING) {
			return -1;
		}
		if (mProtocol.equals("avapi")) {
			ret = StartSpeaker();
			if (ret < 0) {
				Log.e(TAG, "Start AVAPI Speaker failed");
				return ret;
			}
			// The server channel found here is where SendSpeakerData sends every talk packet.
			mSpeakerIndex = StartServer();
			if (mSpeakerIndex < 0) {
				Log.e(TAG, "Start AVAPI Server failed");
				StopSpeaker();
				return mSpeakerIndex;
			}
		} else if(mProtocol.equals("meeting"))
		{
			System.out.println("申请发言！！！！！！！！！！！！！！！！");
			ret = meetingClient.startSpeaking();
		}
		else {
			ret = SendReqTalk();
		}

		if (ret >= 0)
			new AudioRecordThread().start();

		return ret;
	}
//停止录音
	public int stopRecord() {
		// Sends the protocol's stop, clears mAudioIsRecording so the record and send threads end,
		// and stops the recorder. Returns -1 when the player is neither playing nor in meeting
		// mode.
		int ret = -1;
		if (mIsPlaying || mAudioCodec == CODEC_ID_MEETING) {
			if (mProtocol.equals("avapi")) // AVAPI
			{
				StopSpeaker();
				StopServer();
				mSpeakerIndex = -1;
				ret = 0;
			} else if(mProtocol.equals("meeting"))
			{
				System.out.println("停止发言！！！！！！！！！！！！！！！！");
				meetingClient.stopSpeaking();
				ret = 0;
			}
			else {
				ret = SendCancelTalk();
			}
			mAudioIsRecording = false;
			
			mAudioRecord.stop();
		}
		return ret;
	}
//请求音频
	public int requestAudio() {
		// For avapi, starts the audio stream and AVAPIAudioThread. Otherwise, sends the MJPEG or
		// private audio request and starts AudioThread on a non-negative reply. Returns -1 when
		// not playing or when the request fails.
		int ret = -1;

		if (mIsPlaying) {
			if (mProtocol.equals("avapi")) {
				if (startIpcamAudioStream()) {
					new Thread(new AVAPIAudioThread(), "Audio Thread").start();
					ret = 0;
				}
			} else {
				if (mPlayType == TYPE_MJPEG) {
					ret = SendMJPEGReqAudioStream();
				} else {
					ret = SendReqAudioStream();
				}
				if (ret >= 0) {
					new AudioThread().start();
				}
			}
			
		}

		return ret;
	}
//取消音频
	public int cancelAudio() {
		// Clearing mAudioIsPlaying ends the running audio thread. For avapi, that thread sends the
		// audio stop control itself on exit.
		int ret = -1;
		if (mIsPlaying) {
			if (mProtocol.equals("avapi")) {
				mAudioIsPlaying = false;
				ret = 0;
			} else {
				if (mPlayType == TYPE_MJPEG) {
					ret = SendMJPEGReqCancelAudioStream();
				} else {
					ret = SendCancelAudioStream();
				}
				mAudioIsPlaying = false;
			}
			
		}

		return ret;
	}
//注册事件监听者
	public void registerPlayerEventHandler(IPlayerEventHandler playerEventHandler) {
		mPlayerEventHandler = playerEventHandler;
	}
//生成build
	public void initBuild(Context context, String packageName) {
		// Copies the "build" asset into the app's data directory once, keeping any file already
		// there, then makes it executable so that buildVideo can run it. A failed copy is printed,
		// and chmod still runs.
		destination = "/data/data/" + packageName + "/build";
		File file = new File(destination);

		if (file.exists()) {
			return;
		}

		AssetManager assetManager = context.getAssets();

		try (InputStream is = assetManager.open("build");
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
			byte[] buffer = new byte[1024];
			int c = 0;
			while ((c = is.read(buffer)) >= 0) {
				bos.write(buffer, 0, c);
			}

			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// chmod 755 lets the owner read, write and run the file, and lets others read and run
			// it.
			String[] command = { "chmod", "755", destination };
			Process process = new ProcessBuilder(command).start();
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			process.destroy();
		} catch (IOException e) {
		}
	}
//启动服务器
	public void startServer() {
		// Runs the native RTSPServerStart on a new thread rather than on the caller's thread.
		new RTSPServerThread().start();
	}
//得到byte的buffer
	public ByteBuffer getBuffer() {
		// Returns the buffer under the view lock. setActualVideoSize may replace it later, and a
		// reference kept across a playerFixedSize event still points to the old buffer.
		synchronized (this) {
			return mBuffer;
		}
	}
//显示buffer
	public void displayBuffer() {
		// Requests a redraw from any thread; onDraw then copies mBuffer into the bitmap.
		synchronized (this) {
			this.postInvalidate();
		}
	}
//得到Avindex
	public int getAvIndex() {
		return mAvIndex;
	}
//快照
	public Bitmap getSnapShot() {
		// Returns the live bitmap itself. The next onDraw overwrites its pixels, and release
		// recycles it.
		return mVideoBitmap;
	}
//查询流量
	public double queryFlow() {
		// private uses the native counter, avapi uses the AV byte count, and every other scheme
		// reports the RTSP value times 1000.
		if (mProtocol.equals("private")) { // 私有协议
			return QueryFlow();
		} else if (mProtocol.equals("avapi")) { // AVAPI
			return mAVAPIFlow;
		}

		 return RTSPQueryFlow() * 1000;
	}
//写入buffer
	public void WriteBuffer(byte[] buf, int size) {
		// Passes size bytes to the native FillBuffer.
		FillBuffer(buf, size);
	}
//生成视频
	public void buildVideo(int frameRate, String inputPath, String outputPath) {
		// Runs the executable copied by initBuild with -y, -r frameRate, -b 1000, -i inputPath and
		// outputPath, so initBuild must have set destination first. Errors are merged into the
		// output stream.
		String[] command = new String[] { destination, "-y", // 强制覆盖
				"-r", String.valueOf(frameRate), "-b", "1000", "-i", inputPath,
				outputPath };
		Process process = null;
		try {
			process = new ProcessBuilder(command).redirectErrorStream(true)
					.start(); // call process

			InputStream in = process.getInputStream();
			BufferedReader reader = new BufferedReader(

			new InputStreamReader(in)); // read message in current line
			// Reads and discards output until the stream ends, so buildVideo blocks until the
			// process closes its output. The finally block then destroys the process.
			while ((reader.readLine()) != null)
				;

		} catch (IOException e) {
			e.printStackTrace();
		} finally { // close process
			if (process != null)
				process.destroy();

		}
	}
//释放
	public void release() {
		// In FFMPEG mode the buffer is native memory and must be freed here. The bitmap is
		// recycled and the audio objects released. Call it only after playback has stopped,
		// because the threads and onDraw use these objects.
		if (mPlayerType == PLAYER_FFMPEG) {
			if (mBuffer != null) {
				freeNativeBuffer(mBuffer);
				mBuffer = null;
			}
		}
		mBuffer = null;
		mPixel = null;
		if (mVideoBitmap != null) {
			mVideoBitmap.recycle();
			mVideoBitmap = null;
		}
		if (audioQueue != null) {
			audioQueue = null;
		}
		if (videoQueue != null) {
			videoQueue = null;
		}
		if (mAudioRecord != null) {
			mAudioRecord.release();
		}
		if (mAudioTrack != null) {
			mAudioTrack.release();
		}
		
		System.gc();
	}
//视频编码
	public int getVideoCodec() {
		return mVideoCodec;
	}

	public class AVAPIAudioThread implements Runnable {
		/**
		 * 1024-byte buffers for each received audio frame and its decoded output.
		 */
		static final int AUDIO_BUF_SIZE = 64 * 16;
		private boolean isInitDecoder = false;
		private boolean needDecode = true;

		@Override
		public void run() {
			// Set on entry and cleared on exit. cancelAudio clears it to end the loop, and the
			// play calls below check it once more so no sound is written after a cancel.
			mAudioIsPlaying = true;
			Log.i(TAG, "### AVAPIAudioThread() start!");

			int ret = -1;
			byte[] frameInfo = new byte[FRAME_INFO_SIZE];
			byte[] auFrameBuf = new byte[AUDIO_BUF_SIZE];
			byte[] output = new byte[AUDIO_BUF_SIZE];
			while (mAudioIsPlaying) {
				if (isQuit) {
					break;
				}

				if ((ret = AVAPIs.avCheckAudioBuf(mAvIndex)) < 0) {
					System.out
							.printf("[%s] avCheckAudioBuf() failed: %d\n",
									Thread.currentThread().getName(), ret);
					break;
				}
				// With fewer than 3 frames buffered, the thread waits 120 ms and checks again.
				if (ret < 3) {
					try {
						Thread.sleep(120);
					} catch (InterruptedException e) {
						Log.i(TAG, e.getMessage());
						break;
					}
					continue;
				}

				int[] outBufSize = new int[1];

				ret = AVAPIs.avRecvAudioData(mAvIndex, auFrameBuf,
						auFrameBuf.length, frameInfo, frameInfo.length,
						outBufSize);

				if (ret == -20015) { // AV_ER_SESSION_CLOSE_BY_REMOTE
					System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n",
							Thread.currentThread().getName());
					break;
				} else if (ret == -20016) { // AV_ER_REMOTE_TIMEOUT_DISCONNECT
					System.out
							.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n",
									Thread.currentThread().getName());
					break;
				} else if (ret == -20010) {
					System.out.printf("[%s] Session cant be used anymore\n",
							Thread.currentThread().getName());
					break;
				} else if (ret == -20014) { // AV_ER_LOSED_THIS_FRAME
					continue;
				}

				if (ret > 0) {
					mAVAPIFlow += ret;

					if (!isInitDecoder) {
						// The first two header bytes, read big-endian, give the codec. A header
						// starting 8b 00 reads as 0x8b00 and selects IMA ADPCM, while 8c 00 is
						// played without decoding. Any other id leaves status at -1 and ends the
						// thread. Only the first frame is checked.
						char codecId = ByteBuffer.wrap(frameInfo).getChar();
						int status = -1;
						if (codecId == 0x8b00) {
							status = InitAudioDecoder(CODEC_ID_ADPCM_IMA_WS, mPackageName, mContext);
							needDecode = true;
						} else if (codecId == 0x8f00) {
							status = InitAudioDecoder(CODEC_ID_ADPCM_G726, mPackageName, mContext);
							needDecode = true;
						} else if (codecId == 0x8a00) {
							status = InitAudioDecoder(CODEC_ID_PCM_ALAW, mPackageName, mContext);
							needDecode = true;
						} else if (codecId == 0x8c00) { // 无需解码
							status = 0;
							needDecode = false;
						}

						if (status < 0) {
							Log.e(TAG, "InitAudioDecoder failed.");
							return;
						}
						isInitDecoder = true;
					}

					if (needDecode) {
						int length = DecoderAudio(auFrameBuf, ret, output);
						if (length > 0) {
							if (mAudioIsPlaying && !isQuit) {// 播放前再次判断
								// The track is started, given one frame and stopped for each
								// packet.
								mAudioTrack.play();
								mAudioTrack.write(output, 0, length);
								mAudioTrack.stop();
							}
						}
					} else {
						if (mAudioIsPlaying && !isQuit) {// 播放前再次判断
							mAudioTrack.play();
							mAudioTrack.write(auFrameBuf, 0, ret);
							mAudioTrack.stop();
						}
					}
				}
			}

			stopIpcamAudioStream();
			UninitAudioDecoder();

			mAudioIsPlaying = false;

			Log.i(TAG, "### AVAPIAudioThread() end!");
		}
	}

	class AVAPIBufferThread extends Thread {
		static final int VIDEO_BUF_SIZE = 409800;
		private boolean isInitDecoder = false;

		/**
		 * Receives and detects the codec the same way as AVAPIVideoThread, but appends each frame
		 * to videoQueue instead of decoding it. A remote close, a timeout or an unusable session
		 * sets isQuit and isAVAPIBroken.
		 */
		public void run() {
			Log.i(TAG, "### AVAPIBufferThread() start!");

			int ret = -1;
			byte[] frameInfo = new byte[FRAME_INFO_SIZE];

			byte[] videoBuffer = new byte[VIDEO_BUF_SIZE];

			while (!isQuit) {

				int[] outBufSize = new int[1];
				int[] outFrameSize = new int[1];
				int[] outFrmIndex = new int[1];
				int[] frameType = new int[1];

				ret = AVAPIs.avRecvFrameData2(mAvIndex, videoBuffer,
						VIDEO_BUF_SIZE, outBufSize, outFrameSize, frameInfo,
						frameInfo.length, frameType, outFrmIndex);

				if (ret == -20012) { // AV_ER_DATA_NOREADY
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				} else if (ret == -20014 // AV_ER_LOSED_THIS_FRAME
						|| ret == -20013) { // AV_ER_INCOMPLETE_FRAME
					continue;
				} else if (ret == -20015) { // AV_ER_SESSION_CLOSE_BY_REMOTE
					System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n",
							Thread.currentThread().getName());
					isAVAPIBroken = true;
					isQuit = true;
					continue;
				} else if (ret == -20016) { // AV_ER_REMOTE_TIMEOUT_DISCONNECT
					System.out
							.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n",
									Thread.currentThread().getName());
					isAVAPIBroken = true;
					isQuit = true;
					continue;
				} else if (ret == -20010) {
					System.out.printf("[%s] Session cant be used anymore\n",
							Thread.currentThread().getName());
					isAVAPIBroken = true;
					isQuit = true;
					continue;
				}

				if (ret > 0) {
					if (!isInitDecoder) {
						char codecId = ByteBuffer.wrap(frameInfo).getChar();

						if (codecId == 0x4f00) { // MJPEG
							ret = InitDecoder(CODEC_MJPEG, mFixedVideoWidth,
									mFixedVideoHeight, mPackageName, mContext);
						} else {
							ret = InitDecoder(CODEC_H264, mFixedVideoWidth,
									mFixedVideoHeight, mPackageName, mContext);
						}

						if (ret < 0) {
							Log.e(TAG, "InitDecoder failed.");
							isQuit = true;
							continue;
						}
						isInitDecoder = true;
					}

					mAVAPIFlow += ret;

					videoQueue.append(videoBuffer, 0, ret);

				}
			}
			Log.i(TAG, "### AVAPIBufferThread() end!");

		}

	}

	public class AVAPIVideoThread implements Runnable {
		static final int VIDEO_BUF_SIZE = 409800;
		private boolean isInitDecoder = false;

		@Override
		public void run() {
			// Cleared at the start, so only a session loss in this run leads to a network-error
			// event.
			isAVAPIBroken = false;

			int ret = -1;
			byte[] frameInfo = new byte[FRAME_INFO_SIZE];
			byte[] videoBuffer = new byte[VIDEO_BUF_SIZE];
			boolean needSps = true;
			int[] outBufSize = new int[1];
			int[] outFrameSize = new int[1];
			int[] outFrmIndex = new int[1];
			int[] frameType = new int[1];

			mPrivateIsRunning = true;

			Log.i(TAG, "### AVAPIVideoThread() start!");

			eventPlaying();
			mIsPlaying = true;

			while (!isQuit) {
				ret = AVAPIs.avRecvFrameData2(mAvIndex, videoBuffer,
						videoBuffer.length, outBufSize, outFrameSize,
						frameInfo, frameInfo.length, frameType, outFrmIndex);

				System.arraycopy(frameInfo, 2, new byte[1], 0, 1);

				if (ret == -20012) { // AV_ER_DATA_NOREADY
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				} else if (ret == -20014 // AV_ER_LOSED_THIS_FRAME
						|| ret == -20013) { // AV_ER_INCOMPLETE_FRAME
					continue;
				} else if (ret == -20015) { // AV_ER_SESSION_CLOSE_BY_REMOTE
					System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n",
							Thread.currentThread().getName());
					isAVAPIBroken = true;
					isQuit = true;
					continue;
				} else if (ret == -20016) { // AV_ER_REMOTE_TIMEOUT_DISCONNECT
					System.out
							.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n",
									Thread.currentThread().getName());
					isAVAPIBroken = true;
					isQuit = true;
					continue;
				} else if (ret == -20010) {
					System.out.printf("[%s] Session cant be used anymore\n",
							Thread.currentThread().getName());
					isAVAPIBroken = true;
					isQuit = true;
					continue;
				}

				// The decoder is created on the first frame with data, because the codec is known
				// only from the frame header: 0x4f00 selects MJPEG, and any other id H.264.
				if (ret > 0 && outBufSize[0] > 0) {
					if (!isInitDecoder) {
						int status = -1;
						char codecId = ByteBuffer.wrap(frameInfo).getChar();

						if (codecId == 0x4f00) { // MJPEG
							mVideoCodec = CODEC_MJPEG;
							status = InitDecoder(CODEC_MJPEG, mFixedVideoWidth,
									mFixedVideoHeight, mPackageName, mContext);
						} else {
							mVideoCodec = CODEC_H264;
							status = InitDecoder(CODEC_H264, mFixedVideoWidth,
									mFixedVideoHeight, mPackageName, mContext);
						}

						if (status < 0) {
							Log.e(TAG, "InitDecoder failed.");
							isQuit = true;
							continue;
						}
						isInitDecoder = true;
					}

					mAVAPIFlow += outBufSize[0];

					if (mVideoIsRecording) {
						try {
							saveFile(videoBuffer, outBufSize[0]);
						} catch (IOException e) {

						}
					}

					ret = DecoderNal(videoBuffer, outBufSize[0], mPixel,
							mActualVideoWidth, mActualVideoHeight);
					if (ret > 0) {
						// The fixed size is taken from the first decoded frame that reports one.
						// Later size changes in this stream are not applied.
						if (needSps && mActualVideoWidth[0] > 0
								&& mActualVideoHeight[0] > 0) {
							setActualVideoSize(mActualVideoWidth[0],
									mActualVideoHeight[0]);
							needSps = false;
						}

						postInvalidate();
					}
				}
			}

			// Only a session this player opened gets the stop-video control. For a session opened
			// elsewhere, this thread sends the stopped event and clears mIsPlaying, which
			// deinitAVAPI would otherwise do.
			if (isSelfAvApi) {
				stopIpcamVideoStream();
			}
			UninitDecoder();

			mPrivateIsRunning = false;

			Log.i(TAG, "### AVAPIVideoThread() end!");

			if (isAVAPIBroken) {
				eventNetworkError();
			}

			if (!isSelfAvApi) {
				eventStopped();
				mIsPlaying = false;
			}
		}
	}
	
	class ConfAudioThread extends Thread {
		public void run() {
			// Polls the client for audio and plays each packet at once. When nothing is available
			// it sleeps 50 ms.
			int length = 64000;
			byte[] tmpBuf = new byte[length];
			mAudioIsPlaying = true;
			Log.i(TAG, "### ConfAudioThread() start!");
			while (mAudioIsPlaying)
			{
				if(isQuit)
				{
					break;
				}
				int len = meetingClient.recvAudioBuf(tmpBuf);
				
				if (len > 0) {
					if (mAudioIsPlaying  && !isQuit) {// 播放前再次判断
						mAudioTrack.play();
						mAudioTrack.write(tmpBuf, 0, len);
						mAudioTrack.stop();
					}
					
				} else {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Log.i(TAG, "### ConfAudioThread() end!");
		}
	}
	class ConfVideoThread extends Thread {
		public void run() {
			byte[] videoBuffer = new byte[64000];
			int ret = -1;
			boolean needSps = true;

			// The decoder is fixed to H.264. If it fails to start, the thread ends before any
			// playing event.
			ret = InitDecoder(CODEC_H264, mFixedVideoWidth,
					mFixedVideoHeight, mPackageName, mContext);

			if (ret < 0) {
				Log.e(TAG, "Initial decoder failed.");
				return;
			}

			mPrivateIsRunning = true;

			Log.i(TAG, "### ConfVideoThread() start!");

			eventPlaying();
			mIsPlaying = true;
			while (!Thread.currentThread().isInterrupted() && !isQuit) {
				// The queue size is read before each frame is taken, and it sets the pause after
				// that frame.
				int videoQueueSize = meetingClient.queryVideoQueueSize();
				int length = meetingClient.recvVideoBuf(videoBuffer);
				
				if (length <= 0) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				} else {
					
					if (mVideoIsRecording) {
						try {
							saveFile(videoBuffer, length);
						} catch (IOException e) {

						}
					}
					
					
					int outlen = DecoderNal(videoBuffer, length, mPixel,
							mActualVideoWidth, mActualVideoHeight);

					if (outlen > 0) {
						// A frame whose size differs from the fixed size triggers
						// setActualVideoSize and is not drawn; frames at the fixed size are drawn.
						// This lets the meeting stream change size during a call.
						if (needSps
								|| mFixedVideoWidth != mActualVideoWidth[0]
								|| mFixedVideoHeight != mActualVideoHeight[0]) {
							if (mActualVideoWidth[0] > 0
									&& mActualVideoHeight[0] > 0) {
								setActualVideoSize(mActualVideoWidth[0],
										mActualVideoHeight[0]);
								needSps = false;
							}
						} else {

							postInvalidate();

							try {
								// The more frames are queued, the shorter the pause: 12 queued
								// gives 60 ms, 38 gives 20 ms, and more than 40 gives no pause.
								if (videoQueueSize <= 10) {
									sleep(70);
								} else if (videoQueueSize > 10
										&& videoQueueSize <= 15) {
									sleep(60);
								} else if (videoQueueSize > 15
										&& videoQueueSize <= 20) {
									sleep(50);
								} else if (videoQueueSize > 20
										&& videoQueueSize <= 25) {
									sleep(45);
								} else if (videoQueueSize > 25
										&& videoQueueSize <= 30) {
									sleep(40);
								} else if (videoQueueSize > 30
										&& videoQueueSize <= 35) {
									sleep(30);
								} else if (videoQueueSize > 35
										&& videoQueueSize <= 40) {
									sleep(20);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			UninitDecoder();

			mPrivateIsRunning = false;

			Log.i(TAG, "### ConfVideoThread() end!");

			eventStopped();
			mIsPlaying = false;
		}
	}
	
//音频播放
	class AudioThread extends Thread {
		@Override
		public void run() {
			int length = 64000;
			byte[] tmpBuf = new byte[length];
			int[] tmpType = new int[1];
			long[] tmpTime = new long[1];
			int len = 0;
			mAudioIsPlaying = true;

			Log.i(TAG, "### AudioThread() start!");

			while (mAudioIsPlaying) {
				if (isQuit) {
					break;
				}

				// Returns the length read and fills the type and time out parameters; 0 or less
				// means no data, so the thread waits 50 ms.
				len = RcvAudioBuf(tmpBuf, tmpType, tmpTime);
				if (len > 0) {
					// Only packets of type 0x302 and exactly 640 bytes are played; others are
					// dropped.
					if (tmpType[0] == 0x302 && len == 640) {
						if (mAudioIsPlaying && !isQuit) {// 播放前再次判断
							mAudioTrack.play();
							mAudioTrack.write(tmpBuf, 0, len);
							mAudioTrack.stop();
						}
					}
				} else {
					try {
						this.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			Log.i(TAG, "### AudioThread() end!");
		}
	}
//录音
	class AudioRecordThread extends Thread {
		public void run() {
			// The queue is reused across talk sessions, created or cleared before the sender
			// starts, so no old audio is sent.
			if (audioQueue == null) {
				audioQueue = new BufferQueue(200000);
			} else {
				audioQueue.clear();
			}

			mAudioIsRecording = true;
			
			// mAudioIsRecording is set before the sender starts, because the sender's loop ends at
			// once while the flag is false.
			new SendRecordThread().start();
			
			Log.i(TAG, "### AudioRecordThread() start!");

			mAudioRecord.startRecording();

			while (mAudioIsRecording) {
				if (isQuit) {
					break;
				}

				int length = mAudioRecord.read(m_in_bytes, 0, m_in_buf_size);
				if (length > 0) {
					audioQueue.append(m_in_bytes, 0, length);
				}
			}

			mAudioRecord.stop();

			mAudioIsRecording = false;

			Log.i(TAG, "### AudioRecordThread() end!");
		}
	}

	class SendRecordThread extends Thread {
		public void run() {
			byte[] pcmBuf = new byte[PKG_SIZE];
			byte[] tmpbuf = new byte[PKG_SIZE];
			byte[] sendbuf = new byte[PKG_SIZE];

			// The protocol is read once, when the thread starts.
			boolean isAVAPI = mProtocol.equals("avapi");
			boolean isMeeting = mProtocol.equals("meeting");
			// Only the three compressed codecs need an encoder. If the encoder fails to start, the
			// thread ends and nothing is sent.
			if (mAudioCodec == CODEC_ID_ADPCM_IMA_WS
					|| mAudioCodec == CODEC_ID_ADPCM_G726
					|| mAudioCodec == CODEC_ID_PCM_ALAW) {
				if (InitAudioEncoder(mAudioCodec) < 0) {
					Log.e(TAG, "Init Audio Encoder failed!");
					return;
				}
			}

			Log.i(TAG, "### SendRecordThread() start!");

			while (mAudioIsRecording) {
				if (isQuit) {
					break;
				}

				// Only full PKG_SIZE packages are taken; a shorter remainder waits in the queue
				// for more recording.
				if (audioQueue.getCount() >= PKG_SIZE) {
					int length = audioQueue.read(pcmBuf, 0, PKG_SIZE);

					if (length > 0) {
						int outlen = 0;
						if (mAudioCodec == CODEC_ID_ADPCM_IMA_WS
								|| mAudioCodec == CODEC_ID_ADPCM_G726
								|| mAudioCodec == CODEC_ID_PCM_ALAW) {
							outlen = EncodeAudio(mAudioCodec, pcmBuf, length,
									sendbuf);
						} else {
							System.arraycopy(pcmBuf, 0, sendbuf, 0, length);
							outlen = length;
						}

						if (isAVAPI) {
							// G.726 output is sent in 40-byte pieces, and the last piece takes
							// what remains. Example: outlen 100 gives count 2, sending 40 bytes
							// and then 60.
							if (mAudioCodec == CODEC_ID_ADPCM_G726
									&& outlen > 40) {
								int count = outlen / 40;
								for (int i = 0; i < count; i++) {
									if (i == (count - 1)) {
										System.arraycopy(sendbuf, 40 * i,
												tmpbuf, 0, (outlen - 40 * i));
										int len = (outlen - 40 * i);
										SendSpeakerData(tmpbuf, len);
									} else {
										System.arraycopy(sendbuf, 40 * i,
												tmpbuf, 0, 40);
										SendSpeakerData(tmpbuf, 40);
									}
								}
							} else if (mAudioCodec == CODEC_ID_PCM_ALAW
									&& outlen > 160) {
								int count = outlen / 160;
								for (int i = 0; i < count; i++) {
									if (i == (count - 1)) {
										System.arraycopy(sendbuf, 160 * i,
												tmpbuf, 0, (outlen - 160 * i));
										int len = (outlen - 160 * i);
										SendSpeakerData(tmpbuf, len);
									} else {
										System.arraycopy(sendbuf, 160 * i,
												tmpbuf, 0, 160);
										SendSpeakerData(tmpbuf, 160);
									}
								}
							} else {
								SendSpeakerData(sendbuf, outlen);
							}
						} else {
							
							if(isMeeting)
							{
								meetingClient.sendAudioData(sendbuf, outlen);
							}
							else
							{
								SendAudioStream(sendbuf, outlen);
							}
						}
					}
				}
			}

			if (mAudioCodec == CODEC_ID_ADPCM_IMA_WS
					|| mAudioCodec == CODEC_ID_ADPCM_G726
					|| mAudioCodec == CODEC_ID_PCM_ALAW) {
				UninitAudioEncoder();
			}

			Log.i(TAG, "### SendRecordThread() end!");

		}
	}
//心跳
	class HeartBeatThread extends Thread {
		@Override
		public void run() {
			Log.i(TAG, "### HeartBeatThread() start!");

			// Sends a heartbeat every 4 s, as 8 sleeps of 500 ms, checking isQuit before each one
			// so that a stop ends the thread within about half a second.
			while (!isQuit) {
				if (mPlayType == TYPE_MJPEG) {
					SendMJPEGHeartBeat();
				} else {
					SendHeartBeat();
				}

				try {
					for (int i = 0; i < 8; i++) // 4seconds
					{
						if (!isQuit) {
							this.sleep(500);
						} else {
							break;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Log.i(TAG, "### HeartBeatThread() end!");
		}
	}
	
//文件播放
	class PlayFileThread extends Thread {
		public void run() {
			// Reads the file in 2048-byte chunks, and MergeBuffer splits them at start codes into
			// videoBuffer. Each complete unit goes to DecoderNal, and the buffer is then seeded
			// with 00 00 00 01 so the next unit keeps its prefix. The first sized frame only sets
			// up buffers; later frames are drawn with a 115 ms pause.
			mIsPause = false;

			// 视频数据包初始化
			int length = 0;
			int len = 0;
			int used = 0;
			int videoIndex = 0;
			boolean needSps = true;
			byte[] videoBuffer = new byte[409800];
			// 16 x 128 = 2048 bytes.
			byte[] tmp = new byte[FRAME_INFO_SIZE * 128];

			InputStream inStream;

			try {
				inStream = new FileInputStream(mFileName);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}

			if (mPlayType == TYPE_MJPEG) {
				InitDecoder(CODEC_MJPEG, mFixedVideoWidth, mFixedVideoHeight, mPackageName, mContext);
			} else {
				InitDecoder(CODEC_H264, mFixedVideoWidth, mFixedVideoHeight, mPackageName, mContext);
			}

			mPlayFileIsRunning = true;

			Log.i(TAG, "### PlayFileThread() start!");

			eventPlaying();
			mIsPlaying = true;

			while (!Thread.currentThread().isInterrupted() && !isQuit) {
				while (mIsPause) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
					}

					if (!isQuit)
						continue;
					else
						break;
				}

				if (isQuit)
					break;

				try {
					// Reads up to 2048 bytes (16 x 128) per pass. End of file, no data or a read
					// error ends playback.
					len = inStream.read(tmp, 0, FRAME_INFO_SIZE * 128);
				} catch (IOException e) {
					len = -1;
				}

				if (len > 0) {
					used = 0;
					while (true) {
						length = len - used;
						if (length <= 0) {
							break;
						}
						if (isQuit) {
							break;
						}

						int merged = MergeBuffer(videoBuffer, videoIndex, tmp, used,
								length);
						used += merged;
						videoIndex += merged;

						// No start code within 409800 bytes: the partial unit is dropped and
						// collection restarts after a fresh prefix.
						if (mStartCodeWindow != 1 && videoIndex >= videoBuffer.length) {
							videoBuffer[0] = 0;
							videoBuffer[1] = 0;
							videoBuffer[2] = 0;
							videoBuffer[3] = 1;
							videoIndex = 4;
							continue;
						}

						if (mStartCodeWindow == 1 && !isQuit) {
							// Set to -1 so the window no longer equals 1. Since -1 is all ones,
							// four more bytes of 00 00 00 01 are needed before the next match.
							mStartCodeWindow = -1;
							// videoIndex - 4 leaves out the start code just copied, which begins
							// the next unit.
							int outlen = DecoderNal(videoBuffer, videoIndex - 4,
									mPixel, mActualVideoWidth,
									mActualVideoHeight);

							if (outlen > 0) {
								// The first frame that reports a size is used only to reallocate
								// buffers and is not drawn.
								if (needSps) {
									if (mActualVideoWidth[0] > 0
											&& mActualVideoHeight[0] > 0) {
										setActualVideoSize(
												mActualVideoWidth[0],
												mActualVideoHeight[0]);
										needSps = false;
									}
								} else {

									postInvalidate();

									try {
										sleep(115);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}

							// The buffer restarts with the start code that ended the last unit,
							// and collection continues at index 4.
							videoBuffer[0] = 0;
							videoBuffer[1] = 0;
							videoBuffer[2] = 0;
							videoBuffer[3] = 1;
							videoIndex = 4;
						}
					}
				} else {
					break;
				}
			}

			try {
				if (inStream != null) {
					inStream.close();
					inStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			UninitDecoder();

			mPlayFileIsRunning = false;

			Log.i(TAG, "### PlayFileThread() end!");

			eventStopped();
			mIsPlaying = false;
		}
	}

	class PlayHttpThread extends Thread {
		public void run() {
			// Works like the file thread on an HTTP stream, with two differences: units are
			// skipped until the first SPS arrives, and frames are paced at 65 ms.
			mIsPause = false;

			// 视频数据包初始化
			int length = 0;
			int len = 0;
			int used = 0;
			int videoIndex = 0;
			boolean needSps = true;
			byte[] videoBuffer = new byte[409800];
			byte[] tmp = new byte[FRAME_INFO_SIZE * 128];

			InputStream inStream;

			try {
				URL url = new URL(mCurrentUrl);

				url.openConnection().getContentLength();
				inStream = url.openStream();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			InitDecoder(CODEC_H264, mFixedVideoWidth, mFixedVideoHeight, mPackageName, mContext);

			mPlayFileIsRunning = true;

			Log.i(TAG, "### PlayHttpThread() start!");

			eventPlaying();
			mIsPlaying = true;

			boolean needSpsPps = true;

			while (!Thread.currentThread().isInterrupted() && !isQuit) {
				while (mIsPause) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
					}

					if (!isQuit)
						continue;
					else
						break;
				}

				if (isQuit)
					break;

				try {
					len = inStream.read(tmp, 0, FRAME_INFO_SIZE * 128);
				} catch (IOException e) {
					len = -1;
				}

				if (len > 0) {
					used = 0;
					while (true) {
						length = len - used;
						if (length <= 0) {
							break;
						}

						int merged = MergeBuffer(videoBuffer, videoIndex, tmp, used,
								length);
						used += merged;
						videoIndex += merged;

						if (mStartCodeWindow != 1 && videoIndex >= videoBuffer.length) {
							videoBuffer[0] = 0;
							videoBuffer[1] = 0;
							videoBuffer[2] = 0;
							videoBuffer[3] = 1;
							videoIndex = 4;
							continue;
						}

						if (mStartCodeWindow == 1) {
							mStartCodeWindow = -1;

							// 等待第一个SPS
							if (needSpsPps) {
								// The byte after the start code is the H.264 NAL header, whose low
								// five bits give the unit type; 7 is SPS, as in 0x67 & 0x1F = 7.
								if ((videoBuffer[4] & 0x1F) != 7) {
									videoBuffer[0] = 0;
									videoBuffer[1] = 0;
									videoBuffer[2] = 0;
									videoBuffer[3] = 1;
									videoIndex = 4;
									continue;
								}
								needSpsPps = false;
							}

							int outlen = DecoderNal(videoBuffer, videoIndex - 4,
									mPixel, mActualVideoWidth,
									mActualVideoHeight);

							if (outlen > 0) {
								if (needSps) {
									if (mActualVideoWidth[0] > 0
											&& mActualVideoHeight[0] > 0) {
										setActualVideoSize(
												mActualVideoWidth[0],
												mActualVideoHeight[0]);
										needSps = false;
									}
								} else {

									postInvalidate();

									try {
										sleep(65);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}

							videoBuffer[0] = 0;
							videoBuffer[1] = 0;
							videoBuffer[2] = 0;
							videoBuffer[3] = 1;
							videoIndex = 4;
						}
					}
				} else {
					break;
				}
			}

			try {
				if (inStream != null) {
					inStream.close();
					inStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			UninitDecoder();

			mPlayFileIsRunning = false;

			Log.i(TAG, "### PlayHttpThread() end!");

			eventStopped();
			mIsPlaying = false;
		}
	}

	class PlayerThread extends Thread {
		int ret = -1;

		/**
		 * Reports playing before InitPlayer, and reports stopped if InitPlayer fails. Otherwise it
		 * sizes the buffers from the size InitPlayer returns and runs Play; the stopped event
		 * follows once Play returns.
		 */
		public void run() {
			if (mPlayerEventHandler != null) {
				mPlayerEventHandler.playerPlaying();
			}
			mIsPlaying = true;

			ret = InitPlayer(mURL, mActualVideoWidth, mActualVideoHeight,
					mPackageName, mContext, null, 0);

			if (ret < 0) {
				if (mPlayerEventHandler != null) {
					mPlayerEventHandler.playerStopped();
				}
				mIsPlaying = false;
				return;
			}

			// In this mode setActualVideoSize allocates a native buffer of the reported size.
			setActualVideoSize(mActualVideoWidth[0], mActualVideoHeight[0]);

			Play();

			if (mPlayerEventHandler != null) {
				mPlayerEventHandler.playerStopped();
			}
			mIsPlaying = false;
		}
	}

	class PrivateThread extends Thread {
		public void run() {
			// Pulls packets from the native receive queue. Type 1 marks a broken connection and
			// 0x301 marks video. MJPEG packets are decoded whole, RTMP packets go through
			// DecoderNal2, and H.264 packets are split at start codes, with units skipped until
			// the first SPS. Pauses follow the queue size, and on exit the RTMP or private session
			// is closed.
			boolean firstPipe = true;
			long[] nextTime = new long[1];
			byte[] h264 = new byte[409800];
			int len = 0;
			int length = 0;
			int used = 0;
			int videoIndex = 0;
			boolean needSpsPps = true;
			boolean needSps = true;
			byte[] tmpbuf = new byte[64000];
			int[] tmptype = new int[1];
			long[] currentTime = new long[1];
			int ret = -1;
			boolean error = false;

			if (mPlayType == TYPE_MJPEG) {
				ret = InitDecoder(CODEC_MJPEG, mFixedVideoWidth, mFixedVideoHeight,
						mPackageName, mContext);
			} else if (mPlayType == TYPE_RTMP) {
				ret = 0;// RTMP不需要初始化解码器
			} else {
				ret = InitDecoder(CODEC_H264, mFixedVideoWidth, mFixedVideoHeight,
						mPackageName, mContext);
			}

			if (ret < 0) {
				Log.e(TAG, "Initial decoder failed.");
				return;
			}

			mPrivateIsRunning = true;

			Log.i(TAG, "### PrivateThread() start!");

			eventPlaying();
			mIsPlaying = true;

			while (!Thread.currentThread().isInterrupted() && !isQuit) {
				// The queue size is read before each receive to pick the pause after the frame.
				int videoQueueSize = QueryVideoQueueSize();
				len = RcvVideoBuf(tmpbuf, tmptype, currentTime);
				if (len == 0) {
					try {
						sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				// Type 1 ends playback and audio, and later causes a network-error event.
				if (tmptype[0] == 1) {
					Log.e(TAG, "Broken Pipe！！！！");
					mAudioIsPlaying = false;
					isQuit = true;
					error = true;
					break;
				}

				if (len > 0 && tmptype[0] == 0x301) {
					// The first RTMP video packet is passed to InitPlayer with the name "pipe". If
					// that fails, the loop ends.
					if (firstPipe && mPlayType == TYPE_RTMP) {
						firstPipe = false;

						ret = InitPlayer("pipe", mActualVideoWidth,
								mActualVideoHeight, mPackageName, mContext,
								tmpbuf, len);

						if (ret < 0) {
							Log.e(TAG, "Initial decoder failed.");
							break;
						}
					}

					if (mVideoIsRecording) {
						try {
							saveFile(tmpbuf, len);
						} catch (IOException e) {

						}
					}

					// When no next time is available, nextTime is set to 0.
					if (NextTime(nextTime) == 0) {
						nextTime[0] = 0;
					}

					int outlen = 0;
					if (mPlayType == TYPE_MJPEG) {
						outlen = DecoderNal(tmpbuf, len, mPixel,
								mActualVideoWidth, mActualVideoHeight);
					} else if (mPlayType == TYPE_RTMP) {
						outlen = DecoderNal2(tmpbuf, len, mPixel,
								mActualVideoWidth, mActualVideoHeight);
					} else {
						used = 0;
						while (true) {
							length = len - used;
							if (length <= 0) {
								break;
							}

							int merged = MergeBuffer(h264, videoIndex, tmpbuf, used,
									length);
							used += merged;
							videoIndex += merged;
							if (mStartCodeWindow != 1 && videoIndex >= h264.length) {
								h264[0] = 0;
								h264[1] = 0;
								h264[2] = 0;
								h264[3] = 1;
								videoIndex = 4;
								continue;
							}
							if (mStartCodeWindow == 1) {
								mStartCodeWindow = -1;

								// 等待第一个SPS
								if (needSpsPps) {
									if ((h264[4] & 0x1F) != 7) {
										h264[0] = 0;
										h264[1] = 0;
										h264[2] = 0;
										h264[3] = 1;
										videoIndex = 4;
										continue;
									}
									needSpsPps = false;
								}

								outlen = DecoderNal(h264, videoIndex - 4,
										mPixel, mActualVideoWidth,
										mActualVideoHeight);
								if (outlen > 0) {
									if (needSps) {
										if (mActualVideoWidth[0] > 0
												&& mActualVideoHeight[0] > 0) {
											setActualVideoSize(
													mActualVideoWidth[0],
													mActualVideoHeight[0]);
											needSps = false;
										}
									} else {

										postInvalidate();

										try {
											if (videoQueueSize <= 10) {
												sleep(70);
											} else if (videoQueueSize > 10
													&& videoQueueSize <= 15) {
												sleep(60);
											} else if (videoQueueSize > 15
													&& videoQueueSize <= 20) {
												sleep(50);
											} else if (videoQueueSize > 20
													&& videoQueueSize <= 25) {
												sleep(45);
											} else if (videoQueueSize > 25
													&& videoQueueSize <= 30) {
												sleep(40);
											} else if (videoQueueSize > 30
													&& videoQueueSize <= 35) {
												sleep(30);
											} else if (videoQueueSize > 35
													&& videoQueueSize <= 40) {
												sleep(20);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}

								h264[0] = 0;
								h264[1] = 0;
								h264[2] = 0;
								h264[3] = 1;
								videoIndex = 4;
							}
						}
						
						// The H.264 path has already decoded and drawn its units, so it skips the
						// shared handling below, which serves only MJPEG and RTMP.
						continue;
					}

					if (outlen > 0) {
						if (needSps) {
							if (mActualVideoWidth[0] > 0
									&& mActualVideoHeight[0] > 0) {
								setActualVideoSize(mActualVideoWidth[0],
										mActualVideoHeight[0]);
								needSps = false;
							}
						} else {
							
							postInvalidate();

							try {
								if (videoQueueSize <= 10) {
									sleep(70);
								} else if (videoQueueSize > 10
										&& videoQueueSize <= 15) {
									sleep(60);
								} else if (videoQueueSize > 15
										&& videoQueueSize <= 20) {
									sleep(50);
								} else if (videoQueueSize > 20
										&& videoQueueSize <= 25) {
									sleep(45);
								} else if (videoQueueSize > 25
										&& videoQueueSize <= 30) {
									sleep(40);
								} else if (videoQueueSize > 30
										&& videoQueueSize <= 35) {
									sleep(30);
								} else if (videoQueueSize > 35
										&& videoQueueSize <= 40) {
									sleep(20);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						Log.i(TAG, "解码失败");
					}

				}
			}

			// RTMP sessions close with RTMPStop and all others with ExitPrivate.
			if (mPlayType == TYPE_RTMP) {
				RTMPStop();
			} else {
				ExitPrivate();
			}

			UninitDecoder();

			mPrivateIsRunning = false;

			Log.i(TAG, "### PrivateThread() end!");

			if (error) {
				eventNetworkError();
			}

			eventStopped();
			mIsPlaying = false;
		}
	}

	class ReceiveThread extends Thread {
		public void run() {
			int ret = -1;
			if (mPlayType == TYPE_MJPEG) {
				// Up to 6 login attempts, 200 ms apart, ending early on success or when isQuit is
				// set.
				for (int i = 0; i < 6; i++) {
					ret = InitMJPEG(mIp, mPort, mUser, mPassword,
							mPackageName);

					if (ret < 0) {		
						if (isQuit || i == 5) {
							break;
						}
					} else {
						break;
					}

					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else {
				for (int i = 0; i < 6; i++) {
					ret = InitPrivate(mIp, mPort, mUser, mPassword,
							mPackageName, mContext);

					if (ret < 0) {
						if (isQuit || i == 5) {
							break;
						}
					} else {
						break;
					}

					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// The receive and heartbeat threads start only when the last attempt returned exactly
			// 0. Otherwise the private session is closed.
			if (ret == 0) {
				new PrivateThread().start();
				new HeartBeatThread().start();
			} else {
				ExitPrivate();
			}
		}
	}

	class RTSPInitThread extends Thread {
		public void run() {
			int ret = -1;

			Log.i(TAG, "### RTSPInitThread() start!");

			// Up to 6 attempts, 200 ms apart. Any non-negative result ends the retries, but only
			// exactly 0 starts RTSPThread.
			for (int i = 0; i < 6; i++) {
				ret = RTSPInit(mURL, mPort, mPackageName, mContext);

				if (ret >= 0 || i == 5) {
					break;
				}

				try {
					this.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Failure is reported as playerError(ERROR_INIT), not as a stopped event.
			if (ret == 0) {
				new RTSPThread().start();
			} else {
				eventError(ERROR_INIT);

				Log.i(TAG, "### RTSPInitThread()-RTSPInit(" + mURL + ") fail!");
			}
		}
	}

	class RTSPServerThread extends Thread {
		public void run() {
			RTSPServerStart();
		}
	}

	class RTSPThread extends Thread {
		public void run() {
			// Receives RTSP packets, splits H.264 at start codes, skips units until the first SPS
			// and draws each decoded frame. On a broken pipe, type 1, it ends and reports a
			// network error.
			boolean firstPipe = true;
			long[] nextTime = new long[1];
			byte[] h264 = new byte[409800];
			int len = 0;
			int length = 0;
			int used = 0;
			int videoIndex = 0;
			boolean needSpsPps = true;
			boolean needSps = true;
			byte[] tmpbuf = new byte[409800];
			int[] tmptype = new int[1];
			long[] currentTime = new long[1];

			boolean error = false;

			InitDecoder(CODEC_H264, mFixedVideoWidth, mFixedVideoHeight, mPackageName, mContext);
			mRTSPIsRunning = true;
			Log.i(TAG, "### RTSPThread() start!");
			eventPlaying();
			mIsPlaying = true;
			while (!Thread.currentThread().isInterrupted() && !isQuit) {
				int videoQueueSize = RTSPQueryQueueSize();
				len = RTSPRcv(tmpbuf, tmptype, currentTime);
				// With no data, the thread waits 50 ms and tries again.
				if (len == 0) {
					try {
						this.sleep(50);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				if (tmptype[0] == 1) {
					Log.e(TAG, "Broken Pipe！！！！");
					error = true;
					isQuit = true;
					break;
				}

				if (len > 0 && tmptype[0] == 0x301) {
					if (mVideoIsRecording) {
						try {
							saveFile(tmpbuf, len);
						} catch (IOException e) {

						}
					}

					if (RTSPNextTime(nextTime) == 0) {
						nextTime[0] = 0;
					}

					if (firstPipe) {
						firstPipe = false;
					}

					used = 0;
					while (true) {
						length = len - used;
						if (length <= 0) {
							break;
						}

						int merged = MergeBuffer(h264, videoIndex, tmpbuf, used,
								length);
						used += merged;
						videoIndex += merged;
						if (mStartCodeWindow != 1 && videoIndex >= h264.length) {
							h264[0] = 0;
							h264[1] = 0;
							h264[2] = 0;
							h264[3] = 1;
							videoIndex = 4;
							continue;
						}
						if (mStartCodeWindow == 1) {
							mStartCodeWindow = -1;

							// 等待第一个SPS
							if (needSpsPps) {
								if ((h264[4] & 0x1F) != 7) {
									h264[0] = 0;
									h264[1] = 0;
									h264[2] = 0;
									h264[3] = 1;
									videoIndex = 4;
									continue;
								}
								needSpsPps = false;
							}

							int outlen = DecoderNal(h264, videoIndex - 4,
									mPixel, mActualVideoWidth,
									mActualVideoHeight);

							if (outlen > 0) {
								if (needSps) {
									if (mActualVideoWidth[0] > 0
											&& mActualVideoHeight[0] > 0) {
										setActualVideoSize(
												mActualVideoWidth[0],
												mActualVideoHeight[0]);
										needSps = false;
									}
								} else {

									postInvalidate();

									try {
										// With 3 or fewer frames queued, it waits until the next
										// frame's time when that is ahead, otherwise 70 ms. For
										// example, next 1040 and current 1000 gives a 40 ms wait.
										// Larger queues use the same shrinking table as the
										// private thread.
										long delay = nextTime[0] - currentTime[0];
										if (videoQueueSize <= 3) {
											if (delay > 0) {
												sleep(delay);
											} else {
												sleep(70);
											}
										} else if (videoQueueSize <= 10) {
											sleep(70);
										} else if (videoQueueSize > 10
												&& videoQueueSize <= 15) {
											sleep(60);
										} else if (videoQueueSize > 15
												&& videoQueueSize <= 20) {
											sleep(50);
										} else if (videoQueueSize > 20
												&& videoQueueSize <= 25) {
											sleep(45);
										} else if (videoQueueSize > 25
												&& videoQueueSize <= 30) {
											sleep(40);
										} else if (videoQueueSize > 30
												&& videoQueueSize <= 35) {
											sleep(30);
										} else if (videoQueueSize > 35
												&& videoQueueSize <= 40) {
											sleep(20);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}
							}

							h264[0] = 0;
							h264[1] = 0;
							h264[2] = 0;
							h264[3] = 1;
							videoIndex = 4;
						}
					}
				}

			}

			RTSPExit();

			UninitDecoder();

			mRTSPIsRunning = false;

			Log.i(TAG, "### RTSPThread() end!");

			if (error) {
				eventNetworkError();
			}

			eventStopped();
			mIsPlaying = false;
		}
	}

	// 播放
	public native int Play();

	// 停止
	public native int Stop();

	// InitPrivate
	public native int InitPrivate(String ip, int port, String user, String passwd,
			String packageName, Context context);

	/**
	 * Called both after failed login attempts and when PrivateThread ends.
	 */
	public native int ExitPrivate();

	public native int InitMJPEG(String ip, int port, String user, String passwd,
			String packageName);

	// 初始化播放器
	public native int InitPlayer(String filename, int[] width, int[] height,
			String packageName, Context context, byte[] pipe, int len);

	public native int RTMPPlay(String sdp);
	
	public native int RTMPStop();
	
	public static int InitPublisher(String sdp) {
		return RTMPInitPublisher(sdp);
	}
	
	public static native int RTMPInitPublisher(String sdp);
	
	public static native int EncodeVideo(int encoderType, byte[] yuv, int len, byte[] h264, int width, int height);
	
	public static native int RTMPPublish(byte[] buffer, int position);
	
	public static native int RTMPClosePublisher();
	
	public static native int InitVideoEncoder(int encoderType);
	
	public static native int UninitVideoEncoder();
	
	// RTSP初始化
	public native int RTSPInit(String sdp, int port, String packageName, Context context);

	// RTSPServerStart
	public native int RTSPServerStart();

	// RTSP停止
	public native int RTSPStop();

	// RTSPRcv
	public native int RTSPRcv(byte[] buffer, int[] type, long[] current);

	// RTSPNextTime
	public native int RTSPNextTime(long[] next);

	// RTSPQueryQueueSize
	public native int RTSPQueryQueueSize();

	// RTSP退出
	public native int RTSPExit();

	// RTSPQueryFlow
	public native double RTSPQueryFlow();

	// 私有协议流量
	public native double QueryFlow();

	// 获取时间
	public native int NextTime(long[] next);

	// 队列大小
	public native int QueryVideoQueueSize();

	// ResetDecoder
	public native int ResetDecoder(int width, int height);

	// 初始化解码器
	public native int InitDecoder(int type, int width, int height, String packageName,
			Context context);

	// UninitDecoder
	public native int UninitDecoder();

	// 解码NAL
	public native int DecoderNal(byte[] inBuf, int inLen, byte[] outBuf, int[] width,
			int[] height);
	
	// 解码NAL
	public native int DecoderNal2(byte[] inBuf, int inLen, byte[] outBuf, int[] width,
			int[] height);

	// 接收视频数据
	public native int RcvVideoBuf(byte[] buffer, int[] type, long[] current);

	/**
	 * Fills the out parameters with the packet type and time. AudioThread plays only type 0x302.
	 */
	public native int RcvAudioBuf(byte[] buffer, int[] type, long[] current);

	// 发送心跳
	public native int SendHeartBeat();

	public native int SendMJPEGHeartBeat();

	// 发送请求音频流
	public native int SendReqAudioStream();

	public native int SendMJPEGReqAudioStream();

	// 发送对讲请求
	public native int SendReqTalk();

	// 发送取消对讲
	public native int SendCancelTalk();

	// 发送音频流
	public native int SendAudioStream(byte[] buffer, int length);

	// 发送请求取消音频流
	public native int SendCancelAudioStream();

	// 发送MJPEG请求取消音频流
	public native int SendMJPEGReqCancelAudioStream();

	/**
	 * 初始化音频解码器
	 */
	public native int InitAudioDecoder(int audiotype, String packageName,
			Context context);

	/**
	 * 解码音频
	 */
	public native int DecoderAudio(byte[] inBuf, int inLen, byte[] outBuf);

	/**
	 * 反初始化音频解码器
	 */
	public native int UninitAudioDecoder();

	/**
	 * Receives the bytes passed to WriteBuffer.
	 */
	public native int FillBuffer(byte[] in, int size);

	/**
	 * Used in PLAYER_FFMPEG mode for the pixel buffer. Each buffer must be returned through
	 * freeNativeBuffer, as setActualVideoSize, init and release do.
	 */
	public native ByteBuffer allocNativeBuffer(long size);

	public native void freeNativeBuffer(ByteBuffer buffer);

	/**
	 * 初始化音频编码器
	 */
	public native int InitAudioEncoder(int audiotype);

	/**
	 * 编码音频
	 */
	public native int EncodeAudio(int encoderType, byte[] buf, int len, byte[] output);

	/**
	 * 反初始化音频编码器
	 */
	public native int UninitAudioEncoder();
}
