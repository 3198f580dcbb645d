/*
 * Converts text to base-62 digits and back, and checks the fixed 10-character header of a code of
 * at most 28 characters. toBase62 reads the UTF-8 bytes as one unsigned integer and writes its
 * digits least significant first. decode reverses this for everything after the header. isValid
 * requires markers at indices 0, 2, 5 and 8, and a two-character MD5 checksum. digitToChar maps
 * 0–9 to '0'–'9', 10–35 to 'A'–'Z' and 36–61 to 'a'–'z'.
 */
package app.bluetooth.game;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;

public class CodeCodec
{
	public static final char[] MARKERS = new char[]{'G', 'x', 'P', 'h'};
	/**
	 * 4 + 5 + 1 = 10, so payload digits start at index 10; index 9 is hashed by isValid but
	 * skipped by decode.
	 */
	public static final int PREFIX_LENGTH = CodeCodec.MARKERS.length + 5 + 1;
	/**
	 * 28 - 10 = 18 payload digits at most.
	 */
	public static final int MAX_LENGTH = 28 - CodeCodec.PREFIX_LENGTH;

	/**
	 * Both indices fall within MD5's 16-byte digest.
	 */
	public static final int[] HASH_INDICES = new int[]{4, 9};

	public static final BigInteger BASE = new BigInteger("62");

	static
	{
		new BigInteger("35269195252560087750993416114595828731783875030252351648231221858656913514892024625786171766630322209767226215");
	}

	public static final Random RANDOM = new Random();


	public static boolean isValid(final String code)
	{
		// The length must exceed 10, so at least one payload digit follows the header.
		if ((code != null) && (code.length() > PREFIX_LENGTH) && (code.length() <= 28) && (code.charAt(0) == CodeCodec.MARKERS[0]) && (code.charAt(2) == CodeCodec.MARKERS[1]) && (code.charAt(5) == CodeCodec.MARKERS[2]) && (code.charAt(8) == CodeCodec.MARKERS[3]))
		{
			// The characters at positions 4 and 7 are a checksum taken from an MD5 of the other characters
			String hashString = String.format("%c%c%c%s", code.charAt(1), code.charAt(3), code.charAt(6), code.substring(PREFIX_LENGTH - 1));
			String validString = null;

			try
			{
				byte[] hash = MessageDigest.getInstance("MD5").digest(hashString.getBytes());
				// Masking with 0x3D gives 0–61 even for negative bytes, so digitToChar always
				// returns a digit character.
				validString = String.format("%c%c", digitToChar(hash[CodeCodec.HASH_INDICES[0]] & 0x3D), digitToChar(hash[CodeCodec.HASH_INDICES[1]] & 0x3D));
			}
			catch (final NoSuchAlgorithmException e) {}

			// A missing MD5 algorithm leaves validString null, so the check fails.
			return (validString != null) && (validString.charAt(0) == code.charAt(4)) && (validString.charAt(1) == code.charAt(7));
		}

		return false;
	}
	/**
	 * Drops trailing characters of name until its base-62 form fits in 18 digits. Null or empty
	 * input gives null.
	 */
	public static String encode(String name)
	{
		final StringBuilder stringBuilder = new StringBuilder();

		if ((name != null) && !name.isEmpty())
		{
			String nameBase62 = toBase62(name);

			// Each round drops one character and re-encodes; encode("A") gives "31", because 65 =
			// 1×62 + 3, and returns "B31".
			while (nameBase62.length() > CodeCodec.MAX_LENGTH)
			{
				name = name.substring(0, name.length() - 1);
				nameBase62 = toBase62(name);
			}

			stringBuilder.append('B').append(nameBase62);
		}

		return (stringBuilder.length() > 0) ? stringBuilder.toString() : null;
	}


	public static String toBase62(final String text)
	{
		if ((text != null) && !text.isEmpty())
		{
			try
			{
				// Signum 1 keeps UTF-8 bytes of 0x80 or more from making the value negative.
				BigInteger value = new BigInteger(1, text.getBytes("UTF-8"));

				final StringBuilder stringBuilder = new StringBuilder();
				BigInteger[] divisionAndRemainder = value.divideAndRemainder(CodeCodec.BASE);

				// At least one digit is written, so an all-zero byte value gives "0".
				stringBuilder.append(CodeCodec.digitToChar(divisionAndRemainder[1].intValue()));

				while (!divisionAndRemainder[0].equals(BigInteger.ZERO))
				{
					divisionAndRemainder = divisionAndRemainder[0].divideAndRemainder(CodeCodec.BASE);
					stringBuilder.append(CodeCodec.digitToChar(divisionAndRemainder[1].intValue()));
				}

				return stringBuilder.toString();
			}
			catch (final UnsupportedEncodingException e) {}
		}

		return null;
	}


	public static String decode(final String code)
	{
		String decoded = null;
		// The code must be non-null and at least 10 characters long, or this throws.
		final String base62Code = code.substring(CodeCodec.PREFIX_LENGTH);

		if (!base62Code.isEmpty())
		{
			BigInteger value = BigInteger.ZERO;

			for (int i = 0; i < base62Code.length(); ++i)
			{
				int c = base62Code.charAt(i);
				// Digit i is weighted 62^i, matching toBase62's order: "31" gives 3 + 1×62 = 65,
				// which decodes to "A".
				value = value.add(CodeCodec.BASE.pow(i).multiply(BigInteger.valueOf((c < ':') ? c - '0' : ((c < '[') ? c - '7' : c - '='))));
			}

			byte[] bytes = value.toByteArray();
			// toByteArray adds a zero sign byte when the first UTF-8 byte is 0x80 or more
			if (bytes.length > 1 && bytes[0] == 0) bytes = Arrays.copyOfRange(bytes, 1, bytes.length);

			try
			{
				decoded = new String(bytes, "UTF-8");
			}
			catch (final UnsupportedEncodingException e) {}
		}

		return decoded;
	}


	public static char randomChar()
	{
		return CodeCodec.digitToChar((CodeCodec.RANDOM.nextInt(62)));
	}


	public static char digitToChar(final int digit)
	{
		return (char) ((digit < 10) ? digit + '0' : ((digit < 36) ? digit + '7' : digit + '='));
	}
}
