package lt.rallevio.spark.bind;

/** The Java side of the Oracle subtype EMPLOYEE of PERSON. */
public class Employee extends Person {
    /**
     * Filled from the COMPANY attribute of EMPLOYEE structs, which PERSON structs lack.
     */
    private String company;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
