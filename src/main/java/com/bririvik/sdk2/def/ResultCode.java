package com.bririvik.sdk2.def;

import com.bririvik.sdk2.DontProguard;

/**
 * Result codes grouped by where they come from. Values repeat across groups: -1 is ERROR in Req
 * and Proc and ERR_PARAM in Req.Server. A code only means something together with the group that
 * produced it.
 */
public class ResultCode implements DontProguard {
	public static final class Exit implements DontProguard {
		/**
		 * Button index in the exit dialog, starting at 0, unlike the request results below, which
		 * start at 1 for success.
		 */
		public static final int EXIT_BUTTON = 0;
		public static final int CANCEL_BUTTON = 1;
	}

	/**
	 * Outcome of a network request as seen by the client. The server's own codes are in Server.
	 */
	public static final class Req implements DontProguard {
		public static final int ERROR = -1;
		public static final int SUCCESS = 1;
		public static final int NETWORK_ERROR = 2;

		/**
		 * Codes returned by the server, all negative. They are numbered by category block rather
		 * than by declaration order: -1 to -9 general, -1xx account and social, -2xx login, -3xx
		 * receipt and game user, -50x special cases, -9xx store receipt checks, -100x coupons.
		 * Each coupon code is the negated number shown in its comment; 1002 becomes -1002.
		 */
		public static final class Server implements DontProguard {
			// 1. 일반 에러
			public static final int ERR_PARAM = -1; // 전달받은 인자 값이
													// 유효하지 않음
			public static final int ERR_INVALID_TYPE = -2; // 타입값이 유효하지 않음
			public static final int ERR_SERVICE_CODE_NOT_EXIST = -3; // 존재하지
																		// 않는
																		// 서비스
																		// 코드
			public static final int ERR_INVALID_PACKAGE_NAME = -4; // 유효하지
																	// 않는 패키지
																	// 명
			public static final int ERR_ACCOUNT_INFO_NOT_EXIST = -6; // 존재하지
																		// 않는
																		// 계정
																		// 정보
			public static final int ERR_NOT_GUEST_ACCOUNT = -7; // 업그레이드
																// 요청
																// 사용자의
																// 계정이 게스트가
																// 아닌 경우
			public static final int ERR_NOT_SERVICE_USER = -8; // 잘못된 계정
			public static final int ERR_NOT_EXIST_POPUP = -9; // 존재하지 않는 팝업
			public static final int ERR_FACEBOOK_ID = -111; // 페이스북 아이디가
															// 설정되지
			// 않은 게스트의 경우 뒤에 페이스북
			// 업그레이드 오류를 참고바람.
			public static final int ERR_GOOGLE_PLUS_ID = -121; // 구글아이디가
																// 설정되지않은
																// 게스트의 경우
			// 뒤에 구글 업그레이드
			// 오류를 참고바람.
			public static final int ERR_APPLE_GC_ID = -141; // 애플 GC 아이디가
															// 설정되지
			// 않은 게스트의 경우 뒤에
			// 애플 업그레이드 오류를 참고바람.

			// 일반 - 특수 케이스
			public static final int ERR_NOT_PRODUCT_ID = -501; // 존재하지 않는
																// 상품정보 요청
			public static final int ERR_NOT_EXIST_APP_KEY = -502; // 존재하지
																	// 않는
																	// AppKey로
																	// 요청
			public static final int ERR_USED_COUPON = -1005; // 사용된 쿠폰.

			// 2. 계정 관련
			public static final int ERR_PARAM_ACCOUNT = -107; // 계정 정보 입력 오류
																// (닉네임
																// 미입력)
			public static final int ERR_CREATE_ACCOUNT = -108; // 계정 생성 오류
			public static final int ERR_LOGIN = -109; // 로그인 오류 (아이디/비밀번호
														// 부정확 등)
			public static final int ERR_ALREADY_EXIST_GAME_ACCOUNT = -110; // 존재하는
			// 게임
			// 계정에
			// 동일한
			// 소셜계정
			// 연결
			// (페이스북
			// /
			// SNS
			// 계정용)

			public static final int ERR_FACEBOOK_VALIDATION = -113; // 엑세스토큰
																	// 값이 잘못된
																	// 페이스북
																	// 아이디
			public static final int ERR_GOOGLE_PLUS_VALIDATION = -123; // 기타사유
																		// -
																		// 구글
																		// 플러스
			// 엑세스토큰 값이
			// 잘못된 경우
			// 기타 - 특수케이스
			public static final int ERR_PARAM_ID_PW = -131; // 아이디 비밀번호 입력 오류
			public static final int ERR_PARAM_ACCESS_TOKEN = -101; // 계정 관련 파라메터
																	// 오류 -
																	// 페이스북
																	// 엑세스
			// 토큰값 등 필수 값이 없는 경우
			// 소셜 계정 통합 :
			// 기타 , 인자 값 에러
			public static final int ERR_ALREADY_USED_SOCIAL_ID = -102; // 결제 상품
																		// 요청 오류 -
																		// 페이스북
																		// 아이디가
																		// 이미
																		// 다른
																		// 게임
																		// 계정에
																		// 연결되어
																		// 있음
			public static final int ERR_ALREADY_CONNECTED_SOCIAL_ID = -155; // 계정
																			// 연결
																			// 오류
																			// -
																			// 연결
																			// 대상
																			// 소셜
																			// 계정이
																			// 현재
																			// 게임
																			// 계정과
																			// 이미
																			// 연결되어있음
			public static final int ERR_DIFF_SOCIAL_ID_LOGIN = -153; // 로그인 오류
																		// -
																		// 로그인
																		// 시도한
																		// 소셜
																		// 아이디가
																		// DB에
																		// 등록된
			// 게임 계정의 소셜아이디와 다를 경우
			public static final int ERR_DIFF_SOCIAL_ID_REG = -154; // 계정 연결 오류 -
																	// 연결시도한
																	// 소셜 아이디가
																	// DB에 등록된 게임
																	// 계정의 소셜아이디와
																	// 다를 경우
			public static final int ERR_DISCONNECT_SOCIAL = -143; // 계정 연결 끊기 오류 -
																	// 계정 연결을 끊으려는 전달받은
																	// 소셜아이디가 현재 게임 계정에 등록된
																	// 소셜 아이디와 다를 경우

			public static final int ERR_CONNECT_SOCIAL = -157; // 일반오류(기타) - 소셜계정
																// 연결오류(시스템에서
																// 연결 결과 체크
																// 오류)

			public static final int ERR_INVALID_COUPON = -1002; // 1002 : INVALID
																// COUPON 유효하지
																// 않은 쿠폰
			public static final int ERR_NOT_EXIST_COUPON = -1001; // 1001 :
																	// Coupon
																	// doesn't
																	// exist
			public static final int ERR_EXPIRED_COUPON = -1003; // 1003 : EXPIRED
															   	// COUPON 기간이 만료된 쿠폰
			public static final int ERR_USER_USED_COUPON = -1007; // 1007 유저가
																	// 이미 사용한
																	// 쿠폰
			public static final int ERR_COUPON_HISTORY = -1009; // 1009 : 쿠폰 사용 히스토리
																// 기록 오류
			public static final int ERR_OVER_COUNT_COUPON = -1004; // 쿠폰 기록횟수
																	// 초과.
			// 3. 로그인 :
			// 기타 , 인자 값 에러
			public static final int ERR_PARAM_LOGIN_TOKEN = -201; // 로그인 관련 파라메터
																	// 오류 - 토큰값 등
																	// 필수 값이 없는
																	// 경우
			public static final int ERR_LOGIN_TOKEN_DEC = -203; // 로그인 토큰값이 잘못된
																// 파라메터
																// -토큰값 복호화
																// 실패 또는 시스템 에러로
																// 키값 조회 실패
			// 로그인 API : 일반 ,
			public static final int ERR_LOGIN_INFO = -209;

			// 3. 상품 결제 관련 에러
			// 구글 결제 확인 에러 메세지
			public static final int ERR_GOOGLE_NOT_EXIST_ORDER_ID = -901; // 구글
																			// orderID가
																			// 존재하지
																			// 않는
																			// 경우
			public static final int ERR_GOOGLE_INVALID_RECEIPT = -900; // 구글 서버 확인
																		// 결과가 올바르지
																		// 않은 경우
			public static final int ERR_GOOGLE_PURCHASE_STATE = -930; // 구글 결제상태
																		// 오류
			public static final int ERR_GOOGLE_SIGNED_DATA_PKGNAME = -999; // 구글
																			// 유효성
																			// 체크
																			// :
																			// 패키지
																			// 명
			public static final int ERR_GOOGLE_SIGNED_DATA_LICENSE = -998; // 구글
																			// 유효성
																			// 체크
																			// :
																			// 라이센스
																			// 키
			// 영수증 정보가 중복되어 구매요청 거부된 경우
			public static final int ERR_ALREADY_USED_RECEIPT = -301;
			// 기타 오류
			public static final int ERR_CREATE_GAME_USER = -308; // 게임서버 가입오류
		}
	}

	/**
	 * Results of local processing, as opposed to the request itself. NOT_VERIFY (99) and
	 * CUSTOM_LINK_DATA (98) are positive like SUCCESS, so a test of "value > 0" would also accept
	 * them.
	 */
	public static final class Proc implements DontProguard {
		public static final int SUCCESS = 1;
		public static final int ERROR = -1;
		public static final int SERVER_ERROR = -2;
		public static final int CANCEL = -3;
		public static final int NOT_VERIFY = 99;
		public static final int CUSTOM_LINK_DATA = 98;

		/**
		 * Billing codes share Proc's negative range. -2 and -3 here have the same values as
		 * Proc.SERVER_ERROR and Proc.CANCEL, so read them only where a billing result is expected.
		 */
		public static final class IAB implements DontProguard {
			public static final int ERR_ITEM_CODE_NOT_FOUND = -2; // 상품코드가
																	// 없음,
																	// 구글마켓에
																	// 등록된
																	// 상품이름이
																	// 아님
			public static final int ERR_SERVER_CONNECTION = -3; // 결제 확인
																// 서버와의 통신
																// 오류
			public static final int ERR_MARKET_PROCESS = -4; // 구매 시작시 오류
			public static final int ERR_BILLING_DATA = -5; // 구매 진행시 BILLING
															// DATA 획득 오류
			public static final int ERR_AUTH_DATA = -6; // 구매 진행시 AUTH DATA
														// 획득 오류
			public static final int ERR_RECEIPT_VERIFICATION = -7; // 구매 진행시
																	// 개발자
																	// Payload
																	// 검증 오류(변조
																	// 여부)
			public static final int ERR_TRANSACTION_AUTH = -8; // 구매 진행시
																// TRANSACTION AUTH
																// ID 획득 오류
			public static final int ERR_ADDRESS_FORMAT = -9; // 개발서버의 결제
																// 확인 URI 형태가
																// 잘못됨.
		}
	}

	/**
	 * Two-state flag, 0 or 1.
	 */
	public static final class ItemOwnedCheck implements DontProguard {
		public static final int NOK = 0; // 구글 구매 항목을 소비하지 않음(구매하지 않음)
		public static final int OK = 1; // 구글 구매 항목을 소비함, (소비하지 않았으면
										// OK)
	}

	/**
	 * Version-check results start at 1, so 0 is not a valid result.
	 */
	public static final class Version implements DontProguard {
		public static final int UPDATE_NONE = 1; // 업데이트 필요 업음.
		public static final int UPDATE_FORCE = 2; // 강제 업데이트 필요.
		public static final int UPDATE_SELECTIVE = 3; // 선택적(업데이트, 게임, 취소)필요
	}
}
