/*
 * Splits an identity number of 15 or 18 characters into region, birth date and sequence parts,
 * plus a check code for 18 characters, then validates each part. The static isValid parses the
 * number with parseCertIdValidator and hands off to the instance isValid. That method checks
 * lengths and digits, parses the birth date strictly and, for 18 characters, recomputes the check
 * code with calcCheckCode over the joined parts from toCharArray.
 */
package com.dc.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;

public class CertIdValidator {
	//身份证号码长度一代
	public static final int ID_NUM_V1 = 15;
	//身份证号码长度二代
	public static final int ID_NUM_V2 = 18;
	//校验系数因子
	private static final int[] CHECK_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1 };
	//校验码
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**身份证号码,第1～6位地址区划码*/
	private String admRegNo = null;
	/**身份证号码,第7~14位出生年月日*/
	private String birthday = null;
	/**身份证号码,第15～17位顺序码*/
	private String seq = null;
	/**身份证号码,第18位校验码*/
	private String checkCode = null;
	//身份证号码属性（15或18）
	private int idType = ID_NUM_V2;

	/**将身份证号码转换为字符数组*
	 * @return char[]
	 */
	public char[] toCharArray() {
		// Joins the parts back in order; the check code is appended only for the 18-character
		// type, so parts from parseCertIdValidator give back 15 or 18 characters.
		StringBuilder buf = new StringBuilder();
		buf.append(this.admRegNo);
		buf.append(this.birthday);
		buf.append(this.seq);
		if (this.idType == ID_NUM_V2) buf.append(this.checkCode);
		return buf.toString().toCharArray();
	}


	/** 检查身份证号码是否是有效的身份证号码
	 * @param idNo  身份证号码
	 * @return boolean 真: 有效; 假: 无效 
	 */
	public static boolean isValid(String idNo) {
		CertIdValidator idNum = parseCertIdValidator(idNo);
		// Lengths other than 15 or 18 parse to null and are reported as invalid.
		return ((idNum != null) ? idNum.isValid() : false);
	}//isValid

	/**检查身份证号码是否有效
	 * @return  boolean 真: 有效; 假: 无效 
	 */
	public boolean isValid() {
		boolean valid = false;
		// Any idType other than the two lengths leaves valid false; each failed check below
		// returns false at once.
		if ((this.idType == ID_NUM_V1) || (this.idType == ID_NUM_V2)) {
			if (StringUtils.isEmpty(this.admRegNo) || (this.admRegNo.length() != 6) || !StringUtils.isNumeric(this.admRegNo)) return valid;
			if (StringUtils.isEmpty(this.birthday) || !StringUtils.isNumeric(this.birthday)) return valid;
			SimpleDateFormat sdf;
			if (this.idType == ID_NUM_V1) {
				if (this.birthday.length() != 6) return valid;
				sdf = new SimpleDateFormat("yyMMdd");
				// Non-lenient parsing rejects impossible dates, such as month 13 or day 32,
				// instead of rolling them over.
				sdf.setLenient(false);
			} else {
				if (this.birthday.length() != 8) return valid;
				sdf = new SimpleDateFormat("yyyyMMdd");
				sdf.setLenient(false);
			}
			try {
				sdf.parse(this.birthday);
			} catch (ParseException e) {
				return valid;
			}
			if (StringUtils.isEmpty(this.seq) || (this.seq.length() != 3) || !StringUtils.isNumeric(this.seq)) return valid;
			if (this.idType == ID_NUM_V2) {
				if (StringUtils.isEmpty(this.checkCode) || (this.checkCode.length() != 1)) return valid;
				// The check code may be a digit or an uppercase X; a lowercase x is rejected here.
				if (!StringUtils.isNumeric(this.checkCode) && (this.checkCode.charAt(0) != 'X')) return valid;
				char[] charArr = this.toCharArray();
				char code = calcCheckCode(charArr);
				// charArr[17] is the stored check code, compared with the one recomputed from the
				// first 17 digits.
				if (code != charArr[17]) return valid;
			}
			valid = true;
		}
		return valid;
	}//isValid

	/** 计算身份证号码的校验码
	 * @param idNo  身份证号码
	 * @return  char  返回身份证的校验码  0到X
	 */
	public static char calcCheckCode(char[] idNo) {
		// Only an 18-element array is accepted, and its first 17 characters must be digits, so
		// subtracting '0' below always yields 0 to 9.
		if ((idNo == null) || (idNo.length != ID_NUM_V2)) throw new IllegalArgumentException("身份证号的长度必须为" + ID_NUM_V2 + "位。");
		for (int i = 0; i < (ID_NUM_V2 - 1); i++) {
			if (!StringUtils.isNumeric((new String(idNo, 0, ID_NUM_V2 - 1)))) throw new IllegalArgumentException("身份证号的的前17位必须是数字。");
		}
		int sum = 0;
		// Each of the first 17 digits is multiplied by the weight at its position and added up;
		// sum % 11 is 0 to 10, an index into the 11 check codes, e.g. a sum of 100 gives index 1
		// and the code '0'.
		for (int i = 0; i < (ID_NUM_V2 - 1); i++) {
			int digit = (idNo[i] - '0');
			int weight = CHECK_WEIGHTS[i];
			sum += (digit * weight);
		}
		return CHECK_CODES[sum % 11];
	}

	/** 把一个身份证号,解释成CertIdValidator对象
	 * @param idNo  身份证号码
	 * @return  CertIdValidator 对象
	 * 
	 */
	public static CertIdValidator parseCertIdValidator(String idNo) {
		// Null or empty input gives null without creating an object.
		if ((idNo == null) || StringUtils.isEmpty(idNo)) {
			return null;
		} else {
			CertIdValidator validator = null;
			int len = idNo.length();
			// 15 characters split 6/6/3 with no check code, and 18 characters split 6/8/3/1; any
			// other length falls through and null is returned. No content is checked here; isValid
			// does that.
			if (len == ID_NUM_V1) {
				validator = new CertIdValidator();
				validator.setIdType(ID_NUM_V1);
				validator.setAdmRegNo(idNo.substring(0, 6));
				validator.setBirthday(idNo.substring(6, 12));
				validator.setSeq(idNo.substring(12, 15));
			} else if (len == ID_NUM_V2) {
				validator = new CertIdValidator();
				validator.setIdType(ID_NUM_V2);
				validator.setAdmRegNo(idNo.substring(0, 6));
				validator.setBirthday(idNo.substring(6, 14));
				validator.setSeq(idNo.substring(14, 17));
				validator.setCheckCode(idNo.substring(17, 18));
			}
			return validator;
		}
	}//parseCertIdValidator

	public String getAdmRegNo() {
		return admRegNo;
	}

	public void setAdmRegNo(String admRegNo) {
		this.admRegNo = admRegNo;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}
	
	/**
	 * Prints the static isValid result for one sample of each length.
	 */
	public static void main(String [] args){
		String id1="110101199001011237";
		String id2="110101900101123";
		System.out.println(isValid(id1));
		System.out.println(isValid(id2));
	}

}//end class
