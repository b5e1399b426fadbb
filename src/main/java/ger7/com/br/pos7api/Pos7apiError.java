/*
 * Enumerates the failures the library reports and pairs each constant with a numeric code and a
 * message, both of which Pos7apiException copies when it is built.
 */
package ger7.com.br.pos7api;

/**
 * Error codes raised by this library, each with a fixed message.
 */
public enum Pos7apiError {

    POS7API_ERROR_INVALID_INI_PARAM(1,"Invalid pos7api_ini.xml parameter"),
    POS7API_ERROR_INI_FILE_NOT_FOUND(2, "pos7api_ini.xml not found"),
    POS7API_ERROR_ACCESS_DATA(3, "Data access failure"),
    POS7API_ERROR_INVALID_PACKAGE_NAME(3500, "Invalid package name"),
    POS7API_ERROR_INVALID_TRS_ID(3501, "Invalid transaction ID"),
    POS7API_ERROR_COM(3502,"Communication error between applications");

    /**
     * The codes are distinct across constants and fall into a low group, 1 to 3, and a 3500 group.
     */
    private final int code;
    private final String message;

    Pos7apiError(int _code, String _message){
        code = _code;
        message = _message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
