/*
 * Checks binding of Oracle object types to beans, with Mockito mocks of STRUCT, ARRAY and their
 * descriptors. A STRUCT read OUT becomes a bean filled attribute by attribute from the
 * descriptor's column names and type names, and a subtype named by the struct gives the matching
 * subclass. Errors name the attribute, the missing subclass or the class that does not extend the
 * declared one. Binding a bean IN creates a STRUCT through a mocked
 * StructDescriptor.createDescriptor and a mocked STRUCT constructor, whose attribute map the test
 * captures.
 */
package lt.rallevio.spark.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.RowSetMetaDataImpl;

import org.junit.Test;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;

import lt.rallevio.spark.bind.executor.plsql.binder.Binder;
import lt.rallevio.spark.bind.executor.plsql.binder.BinderParameters;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public class StructBinderTest extends BinderTestSupport {

    /** A descriptor of the attributes, given as name and type name pairs. */
    private static StructDescriptor descriptor(String... attributes) throws Exception {
        // Attributes come in name and type-name pairs, so the column count is half the arguments
        // and pair k goes to column k + 1; six strings give three columns.
        RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
        metaData.setColumnCount(attributes.length / 2);
        for (int i = 0; i < attributes.length; i += 2) {
            metaData.setColumnName(i / 2 + 1, attributes[i]);
            metaData.setColumnTypeName(i / 2 + 1, attributes[i + 1]);
        }
        StructDescriptor descriptor = mock(StructDescriptor.class);
        when(descriptor.getMetaData()).thenReturn(metaData);
        return descriptor;
    }

    private static STRUCT struct(String type, StructDescriptor descriptor, Datum... values) throws Exception {
        STRUCT struct = mock(STRUCT.class);
        when(struct.getSQLTypeName()).thenReturn(type);
        when(struct.getDescriptor()).thenReturn(descriptor);
        when(struct.getOracleAttributes()).thenReturn(values);
        return struct;
    }

    private static STRUCT person(String type, String name, int age) throws Exception {
        // NOTES is a CLOB given as null, so the bean's notes stay null.
        return struct(type, descriptor("NAME", "VARCHAR2", "AGE", "NUMBER", "NOTES", "CLOB"), chars(name),
                new NUMBER(age), null);
    }

    /**
     * Reads an OUT-only parameter at position 1, which the procedure answers with the given
     * object.
     */
    private Object read(String declared, Object value) throws Exception {
        BinderParameters parameters = declared(declared, null, false, true, 1);
        Binder<?> binder = bind(parameters);
        database.procedure = in -> Collections.singletonMap(1, value);
        statement.execute();
        return binder.fillObject(parameters);
    }

    @Test
    public void structIsReadIntoABeanAttributeByAttribute() throws Exception {
        Person person = (Person) read("person", person("HR.PERSON", "Ann", 30));
        assertEquals(Types.STRUCT, (int) database.outTypes.get(1));
        // The registered type name is PERSON, while the struct that comes back carries HR.PERSON.
        assertEquals("PERSON", database.typeNames.get(1));
        assertEquals(Person.class, person.getClass());
        assertEquals("Ann", person.getName());
        assertEquals(30, person.getAge());
        assertEquals(null, person.getNotes());
    }

    @Test
    public void arrayOfStructsGivesBeansAndASubtypeItsSubclass() throws Exception {
        STRUCT employee = struct("HR.EMPLOYEE", descriptor("NAME", "VARCHAR2", "COMPANY", "VARCHAR2"), chars("Bob"),
                chars("ACME"));
        // The first element has the base type, the second is a HR.EMPLOYEE struct, which must
        // become an Employee since Employee extends Person.
        Object[] elements = { person("HR.PERSON", "Ann", 30), employee };
        ArrayDescriptor descriptor = mock(ArrayDescriptor.class);
        // The descriptor says the elements are STRUCTs of HR.PERSON, so they are read as beans of
        // the declared Person.
        when(descriptor.getBaseType()).thenReturn(Types.STRUCT);
        when(descriptor.getBaseName()).thenReturn("HR.PERSON");
        ARRAY array = mock(ARRAY.class);
        when(array.getArray()).thenReturn(elements);
        when(array.getDescriptor()).thenReturn(descriptor);
        Person[] people = (Person[]) read("personArray", array);
        assertEquals(Person.class, people[0].getClass());
        assertEquals("Ann", people[0].getName());
        assertEquals("ACME", ((Employee) people[1]).getCompany());
        assertEquals("Bob", people[1].getName());
    }

    @Test
    public void structThatDoesNotFitTheBeanIsNamedInTheError() throws Exception {
        // Three failures: a SALARY attribute with no property, a subtype HR.MANAGER with no class
        // of that name in the bean's package, and a PERSON struct read for an Employee field.
        Object[][] cases = {
                { "person", struct("HR.PERSON", descriptor("NAME", "VARCHAR2", "SALARY", "NUMBER"), chars("Ann"),
                        new NUMBER(1)), "2 column 'SALARY': java.lang.Exception: The property SALARY was not found in class "
                                + Person.class.getName() },
                { "person", person("HR.MANAGER", "Ann", 30), "Class lt.rallevio.spark.bind.Manager for subtype HR.MANAGER was not found" },
                { "employee", person("HR.PERSON", "Ann", 30), "lt.rallevio.spark.bind.Person should extend from " + Employee.class.getName() } };
        for (Object[] row : cases) {
            try {
                read((String) row[0], row[1]);
                fail();
            } catch (RuntimeException e) {
                // contains is used because each message carries more text around the named part.
                assertTrue(e.getMessage(), e.getMessage().contains((String) row[2]));
            }
        }
    }

    @Test
    public void beanIsBoundAsAStructOfItsAttributes() throws Exception {
        Person person = new Person();
        person.setName("Ann");
        person.setAge(30);
        person.setNotes("likes tea");
        Map<String, Object> attributes = new HashMap<String, Object>();
        StructDescriptor descriptor = descriptor("NAME", "VARCHAR2", "AGE", "NUMBER", "NOTES", "CLOB");
        // The static mock answers createDescriptor for PERSON with the descriptor above; the
        // construction mock copies the map passed as the third constructor argument, the
        // attributes by name.
        try (MockedStatic<StructDescriptor> descriptors = mockStatic(StructDescriptor.class);
                MockedConstruction<STRUCT> structs = mockConstruction(STRUCT.class,
                        (struct, context) -> attributes.putAll((Map<String, Object>) context.arguments().get(2)))) {
            descriptors.when(() -> StructDescriptor.createDescriptor(eq("PERSON"), any(Connection.class)))
                    .thenReturn(descriptor);
            BinderParameters parameters = declared("person", person, true, false, 1);
            bind(parameters);
            assertEquals("setSTRUCT", database.setters.get(1));
            // The STRUCT set on the statement is the one the binder constructed.
            assertSame(structs.constructed().get(0), database.in.get(1));
            assertEquals("Ann", attributes.get("NAME"));
            assertEquals(30, attributes.get("AGE"));
            // NOTES, a CLOB attribute, goes in as a Clob that the connection created and filled
            // with the text.
            Clob notes = (Clob) attributes.get("NOTES");
            assertEquals("likes tea", notes.getSubString(1, (int) notes.length()));
            // The same Clob is the only entry of getCloseable.
            assertEquals(Collections.singletonList(notes), parameters.getCloseable());
        }
    }
}
