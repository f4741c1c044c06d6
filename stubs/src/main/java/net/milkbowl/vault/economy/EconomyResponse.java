/* Stand-in for Vault's net.milkbowl.vault.economy.EconomyResponse. */
package net.milkbowl.vault.economy;

/** The outcome of a transaction. */
public final class EconomyResponse {

    /** Whether the transaction went through. */
    public enum ResponseType {
        SUCCESS, FAILURE
    }

    public final double amount;
    public final double balance;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
