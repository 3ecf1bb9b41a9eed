/*
 * Plain holder for one promotion: the constructor copies each argument into the public field of
 * the same name, with nothing checked or derived.
 */
package itc.booking.mars;

/**
 * A promotion offered to the rider, from the "Promotions" list of the nearby-vehicles response.
 */
public class Promotion {

    public String promoCode, promotionDescription, companyLogo, companyName;
    public int companyID;
    /**
     * balance is kept as text, so any number formatting or arithmetic is up to the caller.
     */
    public String balance, campaignName, termsAndCondition;
    public boolean isAvailed;
    public int tripsRemaining;

    public Promotion(String promoCode, String promotionDescription, String companyLogo, String companyName, int companyID,
                     String balance, String campaignName, String termsAndCondition, boolean isAvailed, int tripsRemaining) {
        this.promoCode = promoCode;
        this.promotionDescription = promotionDescription;
        this.companyLogo = companyLogo;
        this.companyName = companyName;
        this.companyID = companyID;
        this.balance = balance;
        this.campaignName = campaignName;
        this.termsAndCondition = termsAndCondition;
        this.isAvailed = isAvailed;
        this.tripsRemaining = tripsRemaining;
    }
}
