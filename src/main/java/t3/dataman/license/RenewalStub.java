package t3.dataman.license;

/**
 * Empty package-private class with no members or behavior.
 */
class RenewalStub {
}
