/*
 * A plain bean with name, age and notes, filled from cursor rows and structs through its setters
 * and read by the tests through its getters.
 */
package lt.rallevio.spark.bind;

public class Person {
    private String name;

    /**
     * Primitive, so a NULL AGE leaves 0.
     */
    private int age;

    private String notes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
