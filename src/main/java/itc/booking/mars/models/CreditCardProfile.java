package itc.booking.mars.models;

/**
 * A saved credit card of the rider, as the server lists it (only the last four digits are known).
 */
public class CreditCardProfile {

    private String uniqueID, cardType, last4Digits, expiryDate;

    public CreditCardProfile(String uniqueID, String cardType, String last4Digits, String expiryDate) {
        this.uniqueID = uniqueID;
        this.cardType = cardType;
        this.last4Digits = last4Digits;
        this.expiryDate = expiryDate;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public String getCardType() {
        return cardType;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    /**
     * Text shown for the card in a list, e.g. "VISA **** 1234 (12/27)".
     */
    @Override
    public String toString() {
        return cardType + " **** " + last4Digits + " (" + expiryDate + ")";
    }
}
