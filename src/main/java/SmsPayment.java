/*
 * Sends billing text messages and persists how far payment has progressed. The constructor takes a
 * code from a bundled resource, and sendSms puts that code into every message body. pay sends
 * once, then on the first success saves state 101 in the payRecode store, sends again, and saves
 * 102 once that succeeds. payIfNeeded sends once without touching the store. Results: 0 sent, 1
 * refused by permission, 2 I/O failure, -1 other error.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信收费模式
 */
public final class SmsPayment {

	/**
	 * 以下属性表征短信收费模式的状态
	 */
	private static final String appId = String.valueOf(106610985);
	/**
	 * Store marker saved after the first successful send in pay; the 102 below marks the second.
	 */
	private int firstState = 101;
	private int secondState = 102;
	private String phoneNumber = null;
	private String payCode = null;
		
	private static String gameName = "魔法波动拳";

	static final String[] tips2 = {   
		"原因可能如下:", "并非中国移动用户", "电话卡已经过期",
		"余额不足", "信号不足", "其它"};

	static final String strNotice = "如果按支付后,直接转到用户取消页面," +
	"请按下面步骤设置:^完全退出游戏," +
	"然后游戏->"+gameName+"->右软键更多->权限->信息功能->选择'每次询问'," +
	"再重新打开'"+gameName+"'就可以付费,并进行游戏." +
	"^本游戏收费暂时不支持索爱K700C,K300C,诺基亚的QD和7650";
	
	/**
	 * If the resource yields a code, loadConfig has already set phoneNumber; otherwise both fields
	 * become NOFILE, which then goes into every message body.
	 */
	public SmsPayment() {//构造函数
		String code;
		if((code = loadConfig()) != null){
			payCode = code;
			return;
		}
		phoneNumber =  "NOFILE";
		payCode =  "NOFILE";
	}

	private String loadConfig() {
		DataInputStream in = null;
		// A missing resource gives null here, so the check below skips reading and the method
		// returns null.
		InputStream inputStream=getClass().getResourceAsStream("/w.w");
		in = new DataInputStream(inputStream);
		String code = null;
		if (inputStream != null) {
			try {
				phoneNumber = String.valueOf(in.readInt());
				// Reads three ints in order; for example 12, 34 and 5 give G12W34PS5.
				code = new StringBuffer().append("G").append(phoneNumber).append("W").append(in.readInt()).append("PS")
						.append(in.readInt()).toString();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return code;
	}

	private byte sendCode(byte money) {
		String strDictate = "J 236";
		byte result=sendSms(appId, strDictate, String.valueOf(money)) ;
		return result;
	}
	
	
	/**
	 * 支付
	 * @param money 金额
	 */
	public final byte pay(byte money) {
		byte r = sendCode(money);
		System.out.println(new StringBuffer().append("get=").append(loadState()).toString());

		if (r != 0){
			return r;
		}
		// 首次发送成功后记录状态并再发送一次
		if (r == 0){
			// loadState gives -1 when no record exists, so only the first successful pay saves 101
			// and sends a second time; a stored 101 or 102 means one send.
			if(loadState() != firstState && loadState() != secondState){
				saveState(firstState) ;
				System.out.println(new StringBuffer().append("save=").append(firstState).toString());
				r = sendCode(money);
			}
		}
		if (r != 0){
			return r;
		}
		if (r == 0){
			// Holds 101 right after the second send, or on a later call whose earlier second send
			// failed, so any success here moves it to 102.
			if(loadState() == firstState){
				saveState(secondState) ;
				System.out.println(new StringBuffer().append("save=").append(secondState).toString());
			}
		}
		return 0;
	}


	/**
	 * 发送一次计费短信
	 * @param money 金额
	 */
	public final byte payIfNeeded(byte money) {
		// Same single send as pay, but the record store is neither read nor written.
		byte r = sendCode(money);
		if (r != 0){
			return r;
		}
		return 0;
		}	

	private byte sendSms(String strAddr, String strDictate, String strPort) {//参数是短信地址、计费指令和金额
		MessageConnection smsconn=null;
		// Stays 2 only when opening or sending throws IOException.
		int result = 2;
		System.out.println("strDictate=="+strDictate);
		System.out.println("strPort=="+strAddr);
				try {
					String url = new StringBuffer().append("sms://").append(strAddr).toString();
			        smsconn = (MessageConnection)Connector.open(url);
			        TextMessage smsMessage = (TextMessage)smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
			        smsMessage.setAddress(url);
			        // For example prefix J 236, code G12W34PS5 and money 2 give J 236G12W34PS5PM2.
			        String strMsg=new StringBuffer().append(strDictate).append(payCode).append("PM").append(strPort).toString();
			        smsMessage.setPayloadText(strMsg);
					smsconn.send(smsMessage);
			        result=0;
				} catch (SecurityException e) {
					System.out.println("SEND_USERCANCLE");
					result=1;
				} catch (IOException e) {
					System.out.println("SEND_FAIL");
				} catch (Exception e){
					System.out.println("SEND_NOREC");
					result=-1;
				}finally{
					try {
						if(smsconn!=null){
							smsconn.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		return (byte)result;
	}
	
	/**
	 * Reads one int from record 1, creating the store if absent; -1 means an empty store or a
	 * failed read.
	 */
	private static int loadState() {
		DataInputStream in=null;
		ByteArrayInputStream bis=null;
		RecordStore recordStore=null;
		int payRecode=-1;
		try {
			recordStore=RecordStore.openRecordStore("payRecode", true);
			
			if(recordStore.getNumRecords()>0) {
				byte[] b = recordStore.getRecord(1);
				bis=new ByteArrayInputStream(b);
				in=new DataInputStream(bis);
				payRecode = in.readInt();
				in.close();
				bis.close();
			}
			if(recordStore!=null){
				recordStore.closeRecordStore();
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return payRecode;
	}
	
	
	private static void saveState(int paid){
		//存付费情况
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
            DataOutputStream dos=new DataOutputStream(bos);
            try {
				dos.writeInt(paid);
	            dos.flush();
	            byte[] b=bos.toByteArray();
	            RecordStore recordStore=RecordStore.openRecordStore("payRecode",true);
	            // Keeps a single record: overwrites record 1 once any record exists, otherwise
	            // adds the first.
	            if(recordStore.getNumRecords() > 0) {
	            	recordStore.setRecord(1, b, 0, b.length);
	           	} else {
	           		recordStore.addRecord(b, 0, b.length);
	            }
	           	
	            bos.close();
	            dos.close();
	            recordStore.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (InvalidRecordIDException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

}
