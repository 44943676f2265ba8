/*
 * Keeps a set of process names and reports whether any running app process or service matches one
 * of them. The constructor first restores a list saved on disk and checked against its stored MD5.
 * If nothing valid loads, it falls back to a built-in list, then starts a background refresh. The
 * refresh fetches a JSON descriptor holding an MD5 and a file URL. It downloads the file only when
 * that MD5 differs from the current one, saves it and swaps it in, then posts
 * ON_ILLEGALTOOL_LIST_UPDATED to the SDK's main handler. setList, getRunningTool and isListChanged
 * are synchronized on the instance, so the refresh thread's swap of the set and its MD5 does not
 * interleave with a scan.
 */
package com.bririvik.sdk2.defender;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.os.Handler;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.def.HandlerMsgWhat;
import com.bririvik.sdk2.def.PictoSDKDefine;
import com.bririvik.sdk2.util.LogUtil;
import com.bririvik.sdk2.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class IllegalToolDetector implements DontProguard {
	/**
	 * Only CHK_LEVEL_WITH_BLUESTACKS changes behaviour in this class, by adding one extra name in
	 * setList; the other two levels are treated alike here.
	 */
	public static final int CHK_LEVEL_NONE = 0;
	public static final int CHK_LEVEL_WITHOUT_BLUESTACKS = 1;
	public static final int CHK_LEVEL_WITH_BLUESTACKS = 2;
	
	/**
	 * Built once at class load from BASE_URL, so a later change to BASE_URL does not reach this
	 * URL.
	 */
	private static final String toolListUrl = 
			PictoSDKDefine.BASE_URL + "/sdk/service/tools.php";

	/**
	 * Null until setList accepts a list; each accepted list replaces the whole set rather than
	 * editing it.
	 */
	private HashSet<String> toolNames;
	private Context context;

	/**
	 * Hex MD5 of the list now in toolNames, compared by isListChanged to skip needless downloads.
	 * The built-in list is tagged "0000", which can never equal a 32-character hex digest, so the
	 * first refresh after a fallback always downloads.
	 */
	private String listMd5;
	private int checkLevel;

	/**
	 * Order matters: loadSavedList must run before the isLoaded check so the built-in list is used
	 * only when no valid saved list exists. updateList runs last and returns at once, and the
	 * refresh finishes later on its own thread.
	 */
	public IllegalToolDetector(Context ctx, int checkLevel) {
		context = ctx;
		this.checkLevel = checkLevel;
		
		loadSavedList();
		
		if(!isLoaded())
			setList(getDefaultToolList(), "0000");
		
		updateList();
	}

	public boolean isLoaded() {
		return (toolNames != null && toolNames.size() > 0);
	}

	public void updateList() {
		// Network work runs on a new thread so the caller is not blocked by either HTTP request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String retStr = Utils.openHttpUrl(toolListUrl, PictoSDKDefine.CHARSET);
				String MD5;
				String fileUrl;
				try {
					JSONObject jObj = new JSONObject(retStr);
			
				    MD5 = jObj.getString("md5");
				    fileUrl = jObj.getString("file");
				} catch (Exception e) {
					LogUtil.e("IllegalToolDetector", "JSON parsing exception", e);

					// The handler can be null, for example before the SDK has set one up; the
					// notification is then simply dropped.
					Handler handler = PictoSDK.getInstance().getMainHandler();
					if (handler != null)
						handler.sendEmptyMessage(HandlerMsgWhat.ON_ILLEGALTOOL_LIST_UPDATED);
					return;
				}

				// Example: current listMd5 "0000" and server md5 of 32 hex characters differ, so
				// the file is fetched; when they are equal, no download happens.
				if (isListChanged(MD5)) {
					String hackToolList = Utils.openHttpUrl(fileUrl, PictoSDKDefine.CHARSET);
					// saveList rechecks the downloaded text against this MD5, so a download that
					// does not hash to it leaves both the file and the in-memory list unchanged.
					saveList(hackToolList, MD5);
				}

				Handler handler = PictoSDK.getInstance().getMainHandler();
				if (handler != null)
					handler.sendEmptyMessage(HandlerMsgWhat.ON_ILLEGALTOOL_LIST_UPDATED);
			}
		}).start();
	}

	/**
	 * The list is split on single spaces and duplicates collapse in the set. A null list keeps the
	 * previous set and MD5, and an empty string yields a set holding one empty name.
	 */
	public synchronized void setList(String list, String MD5) {
		if (list != null) {
			String[] toolList = list.split(" ");
			if (toolList != null && toolList.length > 0) {
				toolNames = new HashSet<String>();
				Collections.addAll(toolNames, toolList);

				listMd5 = MD5;
			}
		}
		
		// The extra name is added after the set is built and is not part of the MD5 or the saved
		// file, so every setList call has to add it again.
		if (checkLevel == CHK_LEVEL_WITH_BLUESTACKS)
			toolNames.add("com.bluestacks.home");		
	}

	/**
	 * Throws FileNotFoundException when there is no context or no list, which lets callers tell
	 * "not ready" apart from "no match", which returns null. Processes are checked before
	 * services, the service query is capped at 200 entries, and the first exact name match is
	 * returned.
	 */
	public synchronized String getRunningTool() throws FileNotFoundException {
		if (context == null || toolNames == null)
			throw new FileNotFoundException();

		ActivityManager activityMngr = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<RunningAppProcessInfo> procInfoList = activityMngr
				.getRunningAppProcesses();
		List<RunningServiceInfo> serviceInfoList = activityMngr
				.getRunningServices(200);

		for (RunningAppProcessInfo procInfo : procInfoList) {
			if (toolNames.contains(procInfo.processName))
				return procInfo.processName;
		}

		for (RunningServiceInfo serviceInfo : serviceInfoList) {
			if (toolNames.contains(serviceInfo.process))
				return serviceInfo.process;
		}

		return null;
	}

	/**
	 * The file holds "<list> <md5>". The split is at the last space because the list itself is
	 * space-separated. If the digest does not match, toolNames stays null, so the constructor
	 * falls back to the built-in list.
	 */
	private void loadSavedList() {
		String list = SecureFileStore.loadFromFile(context,
				context.getFilesDir().getAbsolutePath() + File.separator
						+ "PictoSDK_Dat");
		if (list != null && list.length() > 0) {
			// stored format: "<tool list> <md5 of tool list>"
			int lastIdx = list.lastIndexOf(" ");
			String orgList = list.substring(0, lastIdx);
			String MD5 = list.substring(lastIdx + 1);

			// Hashes with the platform default charset, the same way saveList does when writing,
			// so the digests match for the same text.
			String digestVal = md5Hex(orgList.getBytes());
			if (digestVal.equals(MD5))
				setList(orgList, MD5);
		}
	}

	/**
	 * Writes only when the downloaded text hashes to the advertised MD5. It stores "<list> <MD5>"
	 * in the same file loadSavedList reads, then loads the list in memory; a null or empty
	 * download does nothing.
	 */
	private void saveList(String list, String MD5) {
		if (list != null && list.length() > 0) {
			String digestVal = md5Hex(list.getBytes());
			if (digestVal.equals(MD5)) {
				SecureFileStore.saveToFile(context, context.getFilesDir()
						.getAbsolutePath() + File.separator + "PictoSDK_Dat",
						list + " " + MD5);
				setList(list, MD5);
			}
		}
	}

	private synchronized boolean isListChanged(String MD5) {
		// listMd5 is null before any list is accepted, so any server MD5 then counts as a change.
		return !(MD5.equals(listMd5));
	}

	private String toHexString(byte[] bytes) {
		StringBuffer strHexBuf = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF treats the byte as unsigned: byte -1 becomes 255 and gives "ff"
			// rather than "ffffffff", and byte 10 gives "a", padded below to "0a". So 16 MD5 bytes
			// always give 32 lowercase hex characters.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				// if the hex string has only one character, then it adds 0 in
				// front of the string character
				strHexBuf.append('0');
			}

			strHexBuf.append(hex);
		}

		return strHexBuf.toString();
	}

	/**
	 * Returns null when the runtime offers no MD5 algorithm.
	 */
	private String md5Hex(byte[] data) {
		MessageDigest md;

		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}

		md.update(data);
		byte[] digest = md.digest();
		return toHexString(digest);
	}

	/**
	 * Built-in fallback, space-separated like the downloaded list.
	 */
	private String getDefaultToolList() {
		String list = "A1.aqua.gg a20121102.aqua.gg aa.ss.dd ab20121208.aqua.qq abc20121103.aqua.gg ace20121107.aqua.gg akdf.kd4.kda alen.aqua.gg An.dro.meda arc12.sjw.arc asc2rf12ss.code.all bc20121105.aqua.gg bc20121129.aqua.qq biz.bokhorst.xprivacy bp1108.fuq.gg bro.wnie.all brom.wniem.all Brownie0.aqua.gg byungsin.ssekki.kkk c20121103.aqua.gg cat03apk.aqua.gg cat04moapk.aqua.gg cat051apmok.aqua.gg cbb20121105.aqua.gg cc.cz.madkite.freedom cc.madkite.freedom ckdssa.code.all cn.luomao.gamekiller cn.maocai.game cn.maocai.gameki11er cn.maocai.gamekiller cn.mc.aaa cn.mc.sq cn.mc1.sq co.kr.fuckingdetect com.android.framework.lte com.android.framework.mms com.android.framework.play com.android.framework.skt com.android.framework.start com.android.ggjb com.android.xxx com.aqua.gameguardian com.asqwevvghzxz.gameguardian com.cih.game com.cih.game_cih com.cih.gamecih com.cih.gamecih2 com.conquest.gameguardian com.cooperation.gameguardian com.cygery.repetitouch.pro com.DaxHax.DaxAttack_AE com.devadvance.rootcloak com.duly.game_cih com.formyhm.hideroot com.google.android.gg com.google.android.kkk com.google.android.xyz com.net.bank com.playgoogle.battle com.playgoogle.com com.playgoogle.framwork com.playgoogle.gamevill com.playgoogle.police com.playgoogle.redmedusa com.playgoogle.yahoo com.psychophysiologist.gameguardian com.qfsbnxxzff.gameguardian com.schizophrenia.gameguardian com.x0.strai.frep com.x0.strai.frepkey cris.jeong.samsung cris2.jeong2.samsung2 daxatk.rost.bbaa de.robv.android.xposed.installer dev.code.all devv.codee.alll distro.aqua.gg dodo.spo.kkkk doll.coll.aoll dong.tan.dae DPCross.code.all dragoner.june.jj duly.make.cheat eun.jung.jjang feel.aqua.gg gamebil.fuck.you gamevil.aqua.gg gamewhot.aqua.gg ggma.skdml.djflsdo GOnG.YOu.yung gor47.zet.zizp Goung.You.Yunf hi.you.sexy hp20121118.aqua.qq hp20121206.aqua.qq idv.aqua.bull idv.aqua.bulldog jerry.g2uar.dian jerry.gu3ar.dian jerry.guar.dian jervr6y.guar.dian jev5rry.guar.dian jhkkgk1233.aqua.gg jhuytgg1233.aqua.gg jhuytgg1233.aqua.gg jukbbang.mazle.rago kakao.angbery.gamga kakao.angbery.psy kakao.cafe.coffee kakao.naver.yahoo kamo.angbery.gamga kieeeddvv1.kieeeddvvg2.sadasdasd kimjjhh.ss.dd kirino.oreimo.guardian kkarz12.aqua.gg koalra.aqua.gg lf.cafe.forum lg.min.cris lIlI11lllIIllIII.code.all love.cris.jeong love.for.you love88.love.qq lyout.fire.kk lyout.one.aa m.b.c5 mak.ddung.version2 maozhu3.aqua.gg maozhu4.aqub.gg maozhu7.aque.gg mbc.g.j mbc.sbs.kbs mcksie.aqua.gg michin.nom.nun mommom.pusan.korea mon.blue.warcat203 mon.blue.warcat310 mon.blue.warcat320 mon.blue.warcat331 mon.blue.warcat332 mon.blue.warcat340 mon.blue.warcat400 mon.blue.warcat500 mon.blue.warcat510 mon.blue.warcat520 mon.blue.warcat521 mor.ning.bank mor.ning.cafe morning.coffee.cafe mr.big.stuff mr.sai.stuff n11agne.aqua.qq n1a7ge.aqua.qq n2a0ge.aqua.qq n6agne.aqua.qq na12gne.aqua.qq na1g9e.aqua.qq na2g1e.aqua.qq na7gne.aqua.qq nag8ne.aqua.qq nagn14e.aqua.qq nagn9e.aqua.qq nagne.aqua.qq nagne10.aqua.qq nagne3.aqua.qq nagne4.aqua.qq nagne5.aqua.qq net.com.bank net.d2dynoaqua.bank net.d2dynoaqua.battle net.d2dynoaqua.cc net.d2dynoaqua.ccxz net.d2dynoaqua.com net.d2dynoaqua.dd net.d2dynoaqua.ddyz net.d2dynoaqua.ee net.d2dynoaqua.eey net.d2dynoaqua.ff net.d2dynoaqua.ffyz net.d2dynoaqua.framwork net.d2dynoaqua.gamevill net.d2dynoaqua.gg net.d2dynoaqua.naver net.d2dynoaqua.police net.d2dynoaqua.pp net.d2dynoaqua.ppyz net.d2dynoaqua.qc5cxz net.d2dynoaqua.qq net.d2dynoaqua.qqxz net.d2dynoaqua.redmedusa net.d2dynoaqua.ss net.d2dynoaqua.ssxz net.d2dynoaqua.ws3sxz net.da.nga net.daum.aa net.daum.qq net.emple.help net.enterzz.gg net.gameguardian.plus net.korea.aa net.korea.bb net.net.net net.q3dynoaqua.framwork net.q3dynoaqua.q5aqxz net.q3dynoaqua.q5ffxz net.q3dynoaqua.q5pxz net.q3dynoaqua.redmedusa net.q3dynoaqua.redmedusa net.startrexintodarkness.gg OhRedKisa.aqua.gg org.aqua.gg org.dax.attack org.game.master org.h1 org.hax.atk org.sbtools.gamehack org.sbtools.gamespeed park.geon.ju pl.aqua.gameguardian present.for.u qkd.rhkd.wnl qkd2.rhkd2.wnl2 qor47.zet.zzip qorehf01.dnrpa730.Wkd19 regular.aqua.gg rhr.aqua.gg rme.odu.skdml.djflsdo rmeodu.skdml.djflsdo rony.rony1004.rony1901 S0.aqua.gg S020121031.aqua.gg sa30121125.aqua.qq sddwer12338.aqua.gg sgk.aqua.gg shinhan.bank.cris shx.undetectable.hahaha sinna.code.all sinnanahiihi.code.all sinnandagolyo.code.all sinnayooyo.code.all sjfmfgi.code.all sksms.wkdus.dlsdlek sky.aqua.gg so.aqua.gg soul.ss.dd soulk.ss.dd ss20121112.aqua.gg ss20121122.aqua.qq star1764.aqua.gg stroydc.code.all stzortws01.aqua.gg stzortws02a.aqua.gg stzortws03ab.aqua.gg sub.love.in tae.phg.dreamingv1 test.aqua.gg tiger20121110.aqua.gg tqtweqr.aqua.gg tree.cross.lott tw3k1as.aqua.gg vs20121111.aqua.gg wbjs4125.aqua.qq wjrhfl.aqua.gg wmr05237.free.gg wmr05237.free2.gg wmr05237w.ffree2.gg xy20121113.aqua.gg xy20121127.aqua.qq xyz20121106.aqua.gg yjy.aqua.gg you.so.good zaa111.aqua.gg zab211.aqua.gg";

		// The appended text starts with a space, so the join keeps exactly one separator between
		// the last old name and the first new one.
		list += " org.creeplays.hack org.creeplays.hack:billing com.wood.table com.skgames.traffikrider com.skype.ralder com.xmodgame pl.Nyki.DaX com.xxAssistant";

		return list;
	}
}
