/*
 * Base for events mapped by Hibernate: each subclass's table holds a date column and a department
 * column that stores the department's id.
 */
package resto.event;

import java.util.Date;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.hibernate.Property;

/**
 * Something that happened in the restaurant at a date, in this server's department.
 */
@MappedSuperclass
@AccessType("field")
public abstract class RestoEvent extends CachedEntity {
    public static final Property<Date> DATE = new Property<>("date");

    private Date date;

    /**
     * ReferenceEntityType keeps the department as a uuid and reads it back through the entity
     * manager, so it is null when the column is null.
     */
    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private DepartmentEntity department;

    protected RestoEvent() {
    }

    protected RestoEvent(Guid id, Date date) {
        super(id);
        this.date = date;
        // The department is read from the corporation hierarchy at construction, so an event keeps
        // the department current when it was made.
        this.department = CorporationService.getRMSCorporatedHierarchy().getDepartment();
    }

    public Date getDate() {
        return date;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }
}
